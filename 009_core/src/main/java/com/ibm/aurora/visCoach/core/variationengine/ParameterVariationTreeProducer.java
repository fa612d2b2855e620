package com.ibm.aurora.visCoach.core.variationengine;

import com.ibm.aurora.visCoach.core.VisCoachException;
import com.ibm.aurora.visCoach.core.inputs.InputManager;
import com.ibm.aurora.visCoach.core.inputs.InputScopeObject;
import com.ibm.aurora.visCoach.core.parameter.VisDependentValueParameter;
import com.ibm.aurora.visCoach.core.parameter.VisMultiVariableParameter;
import com.ibm.aurora.visCoach.core.parameter.VisParameter;
import com.ibm.aurora.visCoach.core.parameter.VisParentParameter;
import com.ibm.aurora.visCoach.core.parameter.VisScopeParentParameter;
import com.ibm.aurora.visCoach.core.parameter.VisVariableParameter;
import com.ibm.aurora.visCoach.core.parameter.interfaces.IConditionalParameter;
import com.ibm.aurora.visCoach.core.parameter.interfaces.IMultiResolvableParameter;
import com.ibm.aurora.visCoach.core.parameter.interfaces.IResolvableParameter;
import com.ibm.aurora.visCoach.core.parameter.interfaces.IScopeParameter;
import com.ibm.aurora.visCoach.core.parameter.parameterFactory.ParameterFactory;

import java.util.List;

/**
 * This class is responsible for creating the variation tree, aka the 
 * skeleton visualization structure, where all parameters that may vary, according to 
 * different inputs, are supposed to vary. Input is scanned for in order to compute the variations, 
 * the generated tree includes variation objects, which in return hold the possible variations 
 * that need to be considered.
 */
public class ParameterVariationTreeProducer
{
	public ParameterVariationTreeProducer(ParameterFactory parameterFactory)
	{
		_parameterFactory = parameterFactory;
	}
	
	/**
	 * Creates the variation tree out of an original parameters tree, and a set of input objects
	 * @param parameterTree the original visualization tree, containing parameters from imported components
	 * and parameters declared in the template (both declarative and imperative).
	 * @param inputManager the InputManager object contains all input objects
	 * which needs to be traversed to find possible variations
	 * @return a VariationTree object, essentially a new parameter tree without unresolved references 
	 * @throws VisCoachException
	 */
	public VariationTree getParameterVariationTree(VisParentParameter parameterTree, InputManager inputManager) throws VisCoachException
	{
		VisScopeParentParameter rootParameter = new VisScopeParentParameter(parameterTree, true);
		rootParameter.resolve(inputManager.getRootScope());
		processAllNodeChildParameters(rootParameter.getScope(null), rootParameter, parameterTree);
		return new VariationTree(rootParameter);
	}
	
	private boolean canProcessParameter(VisParameter param)
	{
		return  ! (VisDependentValueParameter.class.isInstance(param));
	}
	
	private VisParameter processParameter(InputScopeObject currentScope, VisParameter originalParameter) throws VisCoachException
	{
		if(IMultiResolvableParameter.class.isInstance(originalParameter))
			return processMultiResolvableParameter(currentScope, originalParameter);
		else
			return processSimpleParameter(currentScope, originalParameter);
	}
	
	private VisParameter processSimpleParameter(InputScopeObject currentScope, VisParameter originalParameter) throws VisCoachException
	{
		VisParameter param = null;

		boolean isParentParameter = VisParentParameter.class.isInstance(originalParameter);
		if(isParentParameter)
			param = VisParentParameter.getCopyOfParameter(originalParameter, true);
		else
			param = VisParameter.getCopyOfParameter(originalParameter);
		
		if (IResolvableParameter.class.isInstance(param) && !((IResolvableParameter)param).isResolved())
		{
			((IResolvableParameter)param).resolve(currentScope);
		}

		if (isParentParameter && (!IConditionalParameter.class.isInstance(param) || ((IConditionalParameter)param).isValid()))
			processAllNodeChildParameters(currentScope, (VisParentParameter)param, (VisParentParameter)originalParameter);
		
		return param;
	}
	
	private VisParameter processMultiResolvableParameter(InputScopeObject currentScope, VisParameter originalParameter) throws VisCoachException
	{
		IMultiResolvableParameter variationsProducer = (IMultiResolvableParameter)originalParameter;
		List<InputScopeObject> possibleVariations =  variationsProducer.resolvePossibleVariations(currentScope);
		
		if (possibleVariations.size() > 1 || variationsProducer.allowsMultipleVariationsAtOnce())
		{
			VisVariableParameter varParam;
			if (variationsProducer.allowsMultipleVariationsAtOnce())
				varParam = (VisMultiVariableParameter) _parameterFactory.createParameter("multivariation", originalParameter.getName());
			else
				varParam = (VisVariableParameter) _parameterFactory.createParameter("variation", originalParameter.getName());
			
			varParam.setTransient(true);
			varParam.setEnumerateAllVariationsActive(variationsProducer.allowsEnumerateAllPossiblities());
			for(InputScopeObject variationScope : possibleVariations)
				varParam.addVariation(processSimpleParameter(variationScope, originalParameter));
			
			varParam.setToResolutionGroup(variationsProducer);
			
			return varParam;
		}
		else
		{
			if (possibleVariations.size() == 1)
				return processSimpleParameter(possibleVariations.get(0), originalParameter);
			else
				throw new VisCoachParameterVariationTreeProducerException("MultiResolvable Parameter " + originalParameter.getName() + " could not be resolved to any possibilities");
		}
	}

	private ParameterFactory _parameterFactory = null;
	
	private void processAllNodeChildParameters(InputScopeObject scopeList, VisParentParameter parentParam, VisParentParameter originalParameter) throws VisCoachException
	{
		InputScopeObject currentScope = scopeList;
		
		if (IScopeParameter.class.isInstance(parentParam))
			currentScope = ((IScopeParameter)parentParam).getScope(scopeList);
		
		List<VisParameter> originalChildParameters = originalParameter.getParameters();
		if (originalChildParameters != null)
		{
			for(int i=0; i < originalChildParameters.size(); i++)
			{
				VisParameter originalVisParam = originalChildParameters.get(i);
				if (canProcessParameter(originalVisParam))
				{
					parentParam.addChildParameter(processParameter(currentScope, originalVisParam));
				}
				else
				{
					VisParameter param = VisParentParameter.getCopyOfParameter(originalVisParam);
					parentParam.addChildParameter(param);
				}
			}
		}
	}
}
