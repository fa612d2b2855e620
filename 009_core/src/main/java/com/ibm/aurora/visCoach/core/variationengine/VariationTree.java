package com.ibm.aurora.visCoach.core.variationengine;

import com.ibm.aurora.visCoach.core.VisCoachException;
import com.ibm.aurora.visCoach.core.parameter.VisMultiVariableParameter;
import com.ibm.aurora.visCoach.core.parameter.VisParameter;
import com.ibm.aurora.visCoach.core.parameter.VisParentParameter;
import com.ibm.aurora.visCoach.core.parameter.VisScopeParentParameter;
import com.ibm.aurora.visCoach.core.parameter.VisVariableParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * VariationTree represents a visualization, along with its possible variations, being it imported components, iterative variables,
 * or multivariation variables (loop objects). This tree is trivial, i.e. containing simple objects
 * and objects that enable variation. <p>
 * For example:
 * <pre>
 * {@code
 * variation myVar {
 * 		{...} <--simple parameter
 * 		var1 {...} <--iterative parameter
 * 		var2 {...}
 * 		var3 {...}
 * }
 * import scopeThing {
 * 		translation {
 * 			{...}<--simple parameter
 * 			multivariation myLoop {
 * 				{...}<--simple parameter
 * 				{...}<--simple parameter
 * 			}
 * 		}
 * }
 * } </pre>
 * When a tree is in its "transient" state (before any kind of resolving), each variation parameters 
 * may hold several possible instances (e.g. myVar.var1, myVar.var2, myVar.var3 for first variation group),
 * until a specific value/variation is selected for each variation declaration according to its variation key
 * (this device is used both for generating template variations, and serializing variation selections).
 * <p>
 * After resolving all iterative variables, a new tree is created and the variation group 
 * now only holds one choice for each declaration (somewhat similar to deciding on a specific "case" in a switch statement)  
 * while multivariation loops should remain unchanged (possibly holding several parameters in body, each holds a specific choice,
 * but all choices will be used in the instantiated tree).<p>
 */
public class VariationTree
{
	/**
	 * Creates a VariationTree object with a specified root
	 * @param root
	 */
	public VariationTree(VisScopeParentParameter root)
	{
		_treeRoot = root;
	}
	
	public VisScopeParentParameter getRoot()
	{
		return _treeRoot;
	}
	
	/**
	 * Traverse a tree of possible variations and configure all variation parameters to the instructions
	 * given in {@code key}. 
	 * @param key a serialization key of the options 
	 */
	public void setToVariationKey(String key)
	{
		if(key.length() > 0)
			setToVariationKey(key, 0, _treeRoot);
	}
	
	/**
	 * Generate a list of serialized possible variations of this tree.
	 * @return list of strings which describe serialized variations
	 * @throws VisCoachException
	 */
	public List<String> getVariationKeys() throws VisCoachException
	{
		return VariationsSerializationsEnumerator.getVariationKeys(getRoot());
	}
	
	private int setToVariationKey(String key, int keyIndex, VisParentParameter parentParameter)
	{
		int currentIndex = keyIndex;
		
		List<VisParentParameter> childParentParameters;
		if (VisVariableParameter.class.isInstance(parentParameter))
		{
			currentIndex = ((VisVariableParameter)parentParameter).deserializeVariationChoices(key, currentIndex);
			
			List<VisParameter> currentVariations;
				
			if (VisMultiVariableParameter.class.isInstance(parentParameter))
				currentVariations = ((VisMultiVariableParameter)parentParameter).getCurrentVariations();
			else
			{
				currentVariations = new ArrayList<VisParameter>();
				currentVariations.add(((VisVariableParameter)parentParameter).getCurrentVariation());
			}
			
			childParentParameters = utils.getParentParametersFromParameterList(currentVariations);
		}
		else
			childParentParameters = utils.getParentParametersFromParameterList(parentParameter.getParameters());
		
		if(key.charAt(currentIndex) == '(') //true if we are at the begin of a set of children parameters
		{
			//for each child parameter we call the recursive function, among the parameters
			//can be iterative and multivariation variables
			currentIndex++;
			for(VisParentParameter childParentParameter : childParentParameters)
			{
				if(key.charAt(currentIndex) != ',') 
					currentIndex = setToVariationKey(key, currentIndex, childParentParameter);
				//if there is another comma, it means that the child parameter does not expend the key
				if(key.charAt(currentIndex) == ',')
					currentIndex++;
			}
			currentIndex++;
		}
		return currentIndex;
	}

	private VisScopeParentParameter _treeRoot = null;
}
