package com.ibm.aurora.visCoach.core.variationengine;

import com.ibm.aurora.visCoach.core.VisCoachException;
import com.ibm.aurora.visCoach.core.inputs.InputManager;
import com.ibm.aurora.visCoach.core.inputs.InputScopeObject;
import com.ibm.aurora.visCoach.core.parameter.VisCoachParameterCreationException;
import com.ibm.aurora.visCoach.core.parameter.VisDependentValueParameter;
import com.ibm.aurora.visCoach.core.parameter.VisLoopParameter;
import com.ibm.aurora.visCoach.core.parameter.VisMultiVariableParameter;
import com.ibm.aurora.visCoach.core.parameter.VisParameter;
import com.ibm.aurora.visCoach.core.parameter.VisParentParameter;
import com.ibm.aurora.visCoach.core.parameter.VisScopeParentParameter;
import com.ibm.aurora.visCoach.core.parameter.VisVariableParameter;
import com.ibm.aurora.visCoach.core.parameter.interfaces.IResolvableParameter;
import com.ibm.aurora.visCoach.core.parameter.interfaces.IScopeParameter;
import com.ibm.aurora.visCoach.core.parameter.parameterFactory.ParameterFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for generating a parameter tree out of the {@link VariationTree}.
 * While the variation tree holds the skeleton form of the visualization, with all possible variations,
 * the resolved tree holds the final instantiation of the visualization with all variations resolved.
 */
public class VariationTreeResolver
{
	public VariationTreeResolver(ParameterFactory parameterFactory)
	{
		_parameterFactory = parameterFactory;
	}
	
	/**
	 * This method returns a new instance of the parameter tree with all variations resolved according to the variation key.
	 * It also resolves all dependent references for all dependent parameters 
	 * (A linked reference provided as String in dependent parameter might be replaced by the actual parameter this string referenced).  
	 * @param variationKey a string representing a selected permutation for variation 
	 * @param variationTree the variation tree to be resolved
	 * @param inputsManager
	 * @throws VisCoachException
	 */
	public VisParentParameter resolveVariation(String variationKey, VariationTree variationTree, InputManager inputsManager) throws VisCoachException
	{
		variationTree.setToVariationKey(variationKey);
		
		VisScopeParentParameter resolvedRoot = new VisScopeParentParameter(variationTree.getRoot(), true); 
		resolvedRoot.addChildParameters(resolveVariationTreeChildren(variationTree.getRoot()));
		
		resolveAllDependentParameters(resolvedRoot, resolvedRoot, resolvedRoot.getScope(null));
		return resolvedRoot;
	}
	
	private List<VisParameter> resolveVariationTreeChildren(VisParentParameter parentParameter) throws VisCoachParameterCreationException
	{
		List<VisParameter> parameters = parentParameter.getParameters();
		List<VisParameter> resolvedParameters = new ArrayList<VisParameter>();
		
		if (parameters != null)
		{
			for(VisParameter parameter : parameters)
			{
				VisParameter currentParameter = parameter;
				VisParameter currentCopy = null;
				
				if (VisVariableParameter.class.isInstance(parameter) && ((VisVariableParameter)parameter).isTransient())
				{
					if (!VisMultiVariableParameter.class.isInstance(parameter)) //Choose current variation parameter
						currentParameter = ((VisVariableParameter)parameter).getCurrentVariation();
					else //Replace the multivariation with a loop holding all current variations
					{
						VisLoopParameter loopParam = (VisLoopParameter) _parameterFactory.createParameter("loop", parameter.getName());
						loopParam.addChildParameters(((VisMultiVariableParameter)parameter).getCurrentVariations());
						currentParameter = loopParam;
					}
				}
				
				if ( VisParentParameter.class.isInstance(currentParameter))
				{
					currentCopy = VisParentParameter.getCopyOfParameter(currentParameter, true);
					
					VisParentParameter currentParentParameter = (VisParentParameter)currentParameter;
					if (currentParentParameter.getNumChildren() != 0)
						((VisParentParameter)currentCopy).addChildParameters(resolveVariationTreeChildren(currentParentParameter));
				}
				else
					currentCopy = VisParameter.getCopyOfParameter(currentParameter);
				
				resolvedParameters.add(currentCopy);
			}
		}
		return resolvedParameters;
	}
	
	private void resolveAllDependentParameters(VisParentParameter parameter, VisParentParameter scopeParent, InputScopeObject currentInputScope) throws VisCoachException
	{
		if(parameter.hasChildren())
		{
			for(VisParameter param : parameter.getParameters())
			{	
				if(VisDependentValueParameter.class.isInstance(param))
				{
					VisDependentValueParameter dependentParam = (VisDependentValueParameter)param;
					
					List<VisParameter> dependentParams = getParametersByName(dependentParam.getDependentParametersNames(), scopeParent);
					dependentParam.setDependentParameters(dependentParams);
					if (IResolvableParameter.class.isInstance(param))		//Tries to resolve the dependent parameter, regardless if possibly it is a normal parameter 
						((IResolvableParameter)param).resolve(currentInputScope);
				}
				
				if(VisParentParameter.class.isInstance(param))
				{
					if (IScopeParameter.class.isInstance(param))
						resolveAllDependentParameters((VisParentParameter)param, (VisParentParameter)param, ((IScopeParameter)param).getScope(currentInputScope));
					else
						resolveAllDependentParameters((VisParentParameter)param, scopeParent, currentInputScope);
				}
			}
		}
	}
	
	private List<VisParameter> getParametersByName(List<String> parameterNames, VisParentParameter scopeRoot)
	{
		List<VisParameter> visParameters = new ArrayList<VisParameter>();
		
		for(String parameterName : parameterNames)
		{
			
			List<VisParameter> paramReferences = getParameterDescedents(parameterName, scopeRoot);
			if(paramReferences != null)
				visParameters.addAll(paramReferences);
				
		}
		
		return visParameters;
	}
	
	private List<VisParameter> getParameterDescedents(String parameterPath, VisParentParameter parentParameter)
	{
		List<VisParameter> parameters = null;
		
		if(parameterPath != null)
		{
			String param = parameterPath;
			String remainingParameterPath = null;
			if(parameterPath.indexOf('.') != -1)
			{
				param = parameterPath.substring(0, parameterPath.indexOf('.'));
				remainingParameterPath = parameterPath.substring(parameterPath.indexOf('.')+1);
			}
				
			VisParameter currentParameter = parentParameter.getChildParameter(param);

			if(remainingParameterPath != null)
			{
				if (VisParentParameter.class.isInstance(currentParameter) && ((VisParentParameter)currentParameter).hasChildren())
				{
					if (VisLoopParameter.class.isInstance(currentParameter))
					{
						parameters = new ArrayList<VisParameter>();
						for (VisParameter childParameter : ((VisLoopParameter)currentParameter).getParameters())
						{
							if ( VisParentParameter.class.isInstance(childParameter))
							{
								List<VisParameter> childDescendents = getParameterDescedents(remainingParameterPath, (VisParentParameter)childParameter);
								if (childDescendents != null)
									parameters.addAll(childDescendents);
							}
						}
					}
					else
						parameters = getParameterDescedents(remainingParameterPath, (VisParentParameter)currentParameter);
				}
			}
			else
			{
				parameters= new ArrayList<VisParameter>();
				parameters.add(currentParameter);
			}
		}
		
		return parameters;
	}

	private ParameterFactory _parameterFactory = null;
}
