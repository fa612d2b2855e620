package com.ibm.aurora.rare.core.variationengine;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.parameter.ConditionalParentParameter;
import com.ibm.aurora.rare.core.parameter.DependentParameter;
import com.ibm.aurora.rare.core.parameter.MultiVariableParameter;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.ParentParameter;
import com.ibm.aurora.rare.core.parameter.ScopeParentParameter;
import com.ibm.aurora.rare.core.parameter.VariableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IConditionalParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IMultiResolvableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IResolvableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IScopeParameter;
import com.ibm.aurora.rare.core.parameter.parameterFactory.ParameterFactory;
import com.ibm.aurora.rare.core.variationengine.descriptors.GroupedOutputsDescriptor;
import com.ibm.aurora.rare.logging.ELogLevel;
import com.ibm.aurora.rare.logging.LoggingManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class produces the Variations tree for the parameters and solutions. it is not thread safe
 * 
 */
public class ParameterVariationTreeProducer
{
	private ParameterFactory mParameterFactory = null;
	/**
	 * Keyed by the processed parameter (a copy or a new multivariation), not the original, because
	 * the binding passes walk the new tree. It is rebuilt per call and is shared instance state.
	 */
	private Map<Parameter, List<? extends InputScopeObject > > _PossibleVariationsMap;
	
	private final LoggingManager mLoggingManager;
	
	/**
	 * Constructor
	 * 
	 */
	public ParameterVariationTreeProducer(ParameterFactory parameterFactory, LoggingManager loggingManager)
	{
		mParameterFactory = parameterFactory;
		mLoggingManager   = loggingManager;
	}
	
	
	/***************************************************************************
	 * Main method for processing entry point. this method tries to create a tree of variations and bindings utilizing the given inputs and sizes 
	 * 
	 * @return the variation tree, or null if the bindings cannot be satisfied
	 *  
	 */
	public VariationTree getParameterVariationTree(IVariationsInitializationHandle solutionInitializationHandle, ParentParameter originalParameterTree) throws RAREException
	{
		_PossibleVariationsMap = new HashMap<Parameter, List<? extends InputScopeObject>>();

		// The original tree is wrapped in a resolved root scope, so the child walk starts with a
		// null descriptor map.
		ScopeParentParameter rootParameter = new ScopeParentParameter(originalParameterTree, true);
		rootParameter.resolve(solutionInitializationHandle, solutionInitializationHandle.getInputManager().getRootScope());
		
		//Process the parent parameter recursively
		if(processAllNodeChildParameters(solutionInitializationHandle, rootParameter.getScope(), rootParameter, originalParameterTree, null))
		{
			return new VariationTree(rootParameter);
		}
				
		return null;
	}
	
	
	/***************************************************************************
	 * Logic to determine if a parameter can be processed at this time
	 * 
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private boolean canProcessParameter(Parameter param)
	{
		// Only a DependentParameter reporting isDependent() is skipped. Such parameters are copied
		// unchanged instead of resolved.
		return !DependentParameter.class.isInstance(param) || !((DependentParameter)param).isDependent();
	}
	
	
	/*************************************************
	 * Process a single visualization parameter
	 * 
	 *
	 */
	@SuppressWarnings({ "rawtypes" })
	private Parameter processParameter(IVariationsInitializationHandle solutionInitializationHandle, InputScopeObject currentScope, Parameter originalParameter, Map<String, GroupedOutputsDescriptor> outputDescriptorsMap) throws RAREException
	{			
		//Process multi resolvable parameter
		if(IMultiResolvableParameter.class.isInstance(originalParameter))
		{
			// The same object is passed twice, once typed as the variation producer and once as
			// the parameter to copy.
			return processMultiResolvableParameter(solutionInitializationHandle, currentScope, (IMultiResolvableParameter)originalParameter, originalParameter, outputDescriptorsMap); 
		}
		
		return processSimpleParameter(solutionInitializationHandle, currentScope, originalParameter, outputDescriptorsMap);
	}
	
	
	/*************************************************
	 * Process a single visualization parameter
	 * 
	 *
	 */	
	private Parameter processSimpleParameter(IVariationsInitializationHandle solutionInitializationHandle, InputScopeObject currentScope, Parameter originalParameter, Map<String, GroupedOutputsDescriptor> outputDescriptorsMap) throws RAREException
	{
		Parameter param = null;
		
		//Point to the current parameter - either copy or reference in the tree of the original parameter
		boolean isParentParameter = ParentParameter.class.isInstance(originalParameter);
		
		//Copy the current node only (leaving children be for now)
		if(isParentParameter)
		{
			// Only the node itself is copied. Its children are rebuilt for the current scope by
			// processAllNodeChildParameters.
			param = ((ParentParameter)originalParameter).shallowCopy(true, mLoggingManager);
		}
		else
		{
			param = originalParameter.copy(mLoggingManager);
		}
		
		//Resolve parameter if possible in this scope
		if(IResolvableParameter.class.isInstance(param))
		{
			// Parameters already resolved keep their existing resolution and are not resolved
			// again in this scope.
			if(!((IResolvableParameter)param).isResolved())
			{
				((IResolvableParameter)param).resolve(solutionInitializationHandle, currentScope);
			}
		}
		
		if(isParentParameter)
		{
			//Check if it a conditional parameter, and if the condition is correct	
			ParentParameter parentParam = null;	
			ParentParameter originalParentParam = null;			
			
			//For conditional parameter part of conditional clause check if its validated. 
			if(ConditionalParentParameter.class.isInstance(param) &&
			   !((IConditionalParameter)param).isValid())
			{
				//Goto the else clause if it exists
				originalParentParam = ((ConditionalParentParameter)originalParameter).getElse();
				if(originalParentParam!=null)
				{
					ParentParameter elseParam = new ParentParameter("else");
					elseParam.setAttribute("isElse", "true");
					
					((ConditionalParentParameter)param).setElse(elseParam);
					parentParam = elseParam;
				}
			}
			else if( !IConditionalParameter.class.isInstance(param) ||
					 ((IConditionalParameter)param).isValid() ||
					 "true".equals(param.getAttribute("hasElse")))
			{
				//Normal processing
				parentParam = (ParentParameter) param;
				originalParentParam = (ParentParameter)originalParameter;
			}
			//add children if there are any
			if(parentParam!=null)
			{
				if(!processAllNodeChildParameters(solutionInitializationHandle, currentScope, parentParam, originalParentParam, outputDescriptorsMap))
				{
					// A null result propagates up the tree, and getParameterVariationTree then
					// returns null for the whole tree.
					return null;
				}
			}
		}
						
		return param;
	}
	
	
	/*************************************************
	 * Process resolvable parameter
	 * 
	 *
	 */
	@SuppressWarnings({ "rawtypes" })
	private Parameter processMultiResolvableParameter(IVariationsInitializationHandle solutionInitializationHandle, InputScopeObject currentScope, IMultiResolvableParameter variationsProducer, Parameter originalParameter, Map<String, GroupedOutputsDescriptor> outputDescriptorsMap) throws RAREException
	{
		List<? extends InputScopeObject> possibleVariations = variationsProducer.resolvePossibleVariations(solutionInitializationHandle, currentScope);
		
		//Associate input bindings with the group descriptors and break out if it is impossible to satisfy
		if(!setBindingInfo(variationsProducer.getResolutionGroupName(), possibleVariations, variationsProducer.getMinBindings(), variationsProducer.getMaxBindings(), outputDescriptorsMap))
		{
			if(mLoggingManager.canLog(ELogLevel.DEBUG)) mLoggingManager.getLogger().debug("Parameter " + originalParameter.getName()  + " could not satisfy bindings min = " + variationsProducer.getMinBindings() + " max = " + variationsProducer.getMaxBindings() + "  possible bindings = " + possibleVariations);
			//Incorrect binding sizes
			return null;
		}
		
		//Get parameters
		Parameter processedParam = null;
		// setBindingInfo has already rejected lists shorter than the minimum, so with min and max
		// both 1 the list holds exactly one scope and get(0) cannot fail.
		if(possibleVariations.size()<=1 && variationsProducer.getMinBindings() == 1 && variationsProducer.getMaxBindings()==1) //One variable case 
		{
			processedParam = processSimpleParameter(solutionInitializationHandle, possibleVariations.get(0), originalParameter, outputDescriptorsMap);			
		}
		else //multi-variable
		{
			//Multiple variable case
			MultiVariableParameter varParam = (MultiVariableParameter)mParameterFactory.createParameter("multivariation", originalParameter.getName());
			varParam.setTransient(true);
			
			//Configure enumerateAll behavior
			varParam.setEnumerateAllVariationsActive(variationsProducer.allowsEnumerateAllPossiblities());
			
			//Process binding requirements
			varParam.setMinBindings(variationsProducer.getMinBindings());
			// Max is capped at the number of candidates. For example, max 5 with 3 possible
			// variations gives 3.
			varParam.setMaxBindings(Math.min(variationsProducer.getMaxBindings(), possibleVariations.size()));
			varParam.setAllowsBindingSizeVariations(variationsProducer.allowsBindingSizeVariations());
			varParam.setEnumerateAllOrders(variationsProducer.allowsEnumerateAllOrderings());
			
			//Go through all possibilities bound to the variables
			for(InputScopeObject variationScope : possibleVariations)
			{
				// Each candidate is processed in its own scope. A single rejected candidate
				// rejects the whole multivariation.
				Parameter param = processSimpleParameter(solutionInitializationHandle, variationScope, originalParameter, outputDescriptorsMap);
				
				//Add to the current visualization
				if(param!=null)
				{
					varParam.addVariation(param);
				}
				else
				{
					//Bubble up error
					return null;
				}
			}			
			
			//Push new supported parameter
			varParam.setToResolutionGroup(variationsProducer);
			processedParam = varParam; 			
		}
		
		//Push resolver mapping
		_PossibleVariationsMap.put(processedParam, possibleVariations);
		return processedParam;
	}
	
	
	/*************************************************
	 * Process contained like properties and save in references.
	 * 
	 * Returns true if all scope items were accepted. False if one of the 
	 * children was rejected.
	 *
	 */
	private boolean processAllNodeChildParameters(IVariationsInitializationHandle solutionInitializationHandle, InputScopeObject scopeList, ParentParameter parentParam, ParentParameter originalParameter, Map<String, GroupedOutputsDescriptor> outputDescriptorsMap) throws RAREException
	{
		Map<String, GroupedOutputsDescriptor> outputDescriptors = outputDescriptorsMap;
		// Every scope parameter starts a fresh descriptor map, so binding counts never cross a
		// scope boundary. Non-scope parents share the map passed down from their enclosing scope.
		boolean outputDescriptorRoot = IScopeParameter.class.isInstance(parentParam); //Root / Begin validation (so that we don't validate beyond this scope unless bigger context allows it)
		if(outputDescriptorRoot)
		{
			outputDescriptors = new HashMap<String, GroupedOutputsDescriptor>();
		}
		
		InputScopeObject currentScope = scopeList;
		
		//Push scope
		if(IScopeParameter.class.isInstance(parentParam))
		{
			currentScope = ((IScopeParameter)parentParam).getScope();
		}
		
		//Add all actual parameter references
		List<Parameter> originalChildParameters = originalParameter.getParameters();
		
		//Null check
		if(originalChildParameters!=null)
		{
			//Create parameter objects 
			for(int i=0; i<originalChildParameters.size(); i++)
			{
				//Initialize
				Parameter originalVisParam = originalChildParameters.get(i);
						
				if(canProcessParameter(originalVisParam))
				{
					Parameter childParam = processParameter(solutionInitializationHandle, currentScope, originalVisParam, outputDescriptors);
					
					// The first rejected child aborts. Children already added stay on parentParam,
					// but the caller discards the result.
					if(childParam==null)
					{
						//Parameter could not be accepted - this combination cannot be legal
						return false;
					}
					parentParam.addChildParameter(childParam);
				}
				else
				{
					//Make a copy and push on - no more processing to be done
					Parameter param = ParentParameter.getCopyOfParameter(originalVisParam, mLoggingManager);
					parentParam.addChildParameter(param);
				}
			}
		}
		
		// The min/max distribution runs once per scope root, after all of its children are built.
		// A scope with no children skips it and is accepted.
		if(outputDescriptorRoot && parentParam.hasChildren())
		{
			//Update maximum bindings for the scope - this allows the resolver engine 
			//to more successfully maximize multiple bindings possibilities  
			return updateMaxBindingsPerResolutionGroup(parentParam, outputDescriptors);				
		}
		return true;
	}
	
	/*************************************************
	 * Set binding group information for the purpose of optimizing the maximum
	 * number of potential bindings
	 * 
	 * Note/ minimum bindings is taken care of in this stage, however, maximum bindings
	 *       are not.
	 *
	 */
	private boolean setBindingInfo(String group, List<? extends InputScopeObject> inputs, int minBindings, int maxBindings, Map<String, GroupedOutputsDescriptor> outputDescriptorsMap)
	{
		// A shortfall (for example, 2 inputs with min 3) returns before the descriptor map is
		// touched.
		if(inputs.size() < minBindings)
		{
			//Cannot satisfy min bindings
			return false;
		}
		
		//Look up output descriptor for the current group
		GroupedOutputsDescriptor outputDescriptor = outputDescriptorsMap.get(group);
		
		//Create it if it doesn't exist
		if(outputDescriptor==null)
		{
			outputDescriptor = new GroupedOutputsDescriptor();
			outputDescriptorsMap.put(group, outputDescriptor);
		}
		
		//Add the relevant inputs
		outputDescriptor.addInputs(inputs);
		
		//Set the minimum required bindings for the function
		outputDescriptor.registerMinRequired(minBindings);
		
		//Set the maximum required bindings for the function
		outputDescriptor.registerMaxRequired(maxBindings);
		
		// Checked per group, across every parameter registered in that group so far, not only the
		// current one.
		return outputDescriptor.getMinRequiredBindingsInGroup() <= outputDescriptor.getTotalBindingsInGroup();
	}
	
	
	/*********************************************
	 * Get a new maximum number of bindings and sub-tract the minimum amount
	 * of bindings required so that those can be accounted for later.
	 * 
	 *
	 */
	private int getNewMaxBinding(String group, List<? extends InputScopeObject> possibleVariations, int min, int max, Map<String, GroupedOutputsDescriptor> outputDescriptorsMap)
	{
		//Get the output descriptor
		GroupedOutputsDescriptor outputDescriptor = outputDescriptorsMap.get(group);
		
		//Zip down max by min in order to offset the requirement
		if(outputDescriptor != null)
		{
			// Reserves only the optional part (max - min) and adds min back, because the minimum
			// was already set aside. For example, min 1 and max 4 reserves 3; if the descriptor
			// grants 2, the result is 3. A return of -1 means the group has no descriptor, and the
			// caller skips it.
			return outputDescriptor.reserveBindings((max - min), possibleVariations) + min;
		}
		return -1;
	}	
	
	
	/*************************************************
	 * Register min bindings for each input. Return
	 * false if this cannot be satisfied.
	 *
	 */	
	private boolean registerMinBindings(String group, List<? extends InputScopeObject> possibleVariations, int min, Map<String, GroupedOutputsDescriptor> outputDescriptorsMap)
	{
		//Get the output descriptor
		GroupedOutputsDescriptor outputDescriptor = outputDescriptorsMap.get(group);
		
		//Register the minimum bindings
		if(outputDescriptor != null)
		{
			// Succeeds only if the full minimum could be reserved from these inputs.
			return (outputDescriptor.reserveBindings(min, possibleVariations)==min);						
		}
		// A group without a descriptor has nothing to reserve and counts as satisfied.
		return true;
	}
	
	
	/*************************************************
	 * Re-register counts by restoring bindings to their initial state
	 * 
	 *
	 */	
	private void reregisterCounts(String group, List<? extends InputScopeObject> possibleVariations, Map<String, GroupedOutputsDescriptor> outputDescriptorsMap)
	{
		//Get the output descriptor
		GroupedOutputsDescriptor outputDescriptor = outputDescriptorsMap.get(group);
		
		//Restore the input counts
		if(outputDescriptor != null)
		{
			outputDescriptor.reregisterInputs(possibleVariations);
		}
	}	
	
	
	/**
	 * Update the envelope of potential bindings per relevant parameters. This is an algorithmic implementation to decide 
	 * on the maximum bindings possible for each input within the resolution scope, while allowing all minimum requirements to be completed
	 * 
	 * @return true if all minimum bindings could be satisfied
	 *  
	 */
	private boolean updateMaxBindingsPerResolutionGroup(ParentParameter parent, Map<String, GroupedOutputsDescriptor> outputDescriptorsMap)
	{
		//Infer bindings potential to help distribute bindings across parameters
		//Register the minimum number of bindings that need to be bound for each input
		if(registerMinBindingsPerGroup(parent, outputDescriptorsMap))
		{
			//Already zipped off the minimum, so re-register all the counts
			reregisterGroupDescriptorCounts(parent, outputDescriptorsMap);
			
			//Do the real max envelope
			//
			//Must Make sure to get the maximum available by utilizing the minimum 
			//requirements
			updateMaxBindings(parent, outputDescriptorsMap);
			return true;
		}
		return false;
	}
	
	/**
	 * This is algorithmic in order to decide on the maximum bindings possible for each input within the resolution
	 * scope, while allowing all minimum requirements to be completed
	 * 
	 */
	private void updateMaxBindings(ParentParameter parent, Map<String, GroupedOutputsDescriptor> outputDescriptorsMap)
	{	
		List<Parameter> childParameters = parent.getParameters();
		
		for(Parameter param : childParameters)
		{			
			if(VariableParameter.class.isInstance(param))
			{
				// Plain variable parameters receive the group-wide maximum rather than a
				// per-parameter share.
				GroupedOutputsDescriptor outputDescriptor = outputDescriptorsMap.get(((VariableParameter)param).getResolutionGroupName());
				if(outputDescriptor!=null)
				{
					((VariableParameter)param).setMaxNumBindingsInGroup(outputDescriptor.getMaxRequiredBindingsInGroup());
				}
			}
			
			if(MultiVariableParameter.class.isInstance(param))
			{
				MultiVariableParameter multiVarParam = ((MultiVariableParameter)param); 
				
				List<? extends InputScopeObject> possibleVariations = _PossibleVariationsMap.get(multiVarParam);
			
				// For a fixed binding size, min and max are both set to the distributed value, so
				// the parameter binds exactly that many.
				if(!multiVarParam.allowsBindingSizeVariations())
				{
					//Get the new maximum bindings to force the parameter to try max bindings
					int newMax = getNewMaxBinding(multiVarParam.getResolutionGroupName(), possibleVariations, multiVarParam.getMinBindings(), multiVarParam.getMaxBindings(), outputDescriptorsMap);
					
					if(newMax != -1)
					{
						multiVarParam.setMaxBindings(newMax);
						multiVarParam.setMinBindings(newMax);
					}
				}
				else //Process with all max values set							
				{
					//Cannot control the distribution - simply set the 
					//maximum bindings allowed by the parameter 
					multiVarParam.setMaxBindings(Math.min(multiVarParam.getMaxBindings(), possibleVariations.size()));
				}
			}
			
			//Process parameter - only process general parent parameters, i.e. no scope 
			if(ParentParameter.class.isInstance(param) && !IScopeParameter.class.isInstance(param))
			{
				//Maintaining scope already included through bindings
				ParentParameter parentParam = (ParentParameter) param;
				if(parentParam.hasChildren())
				{
					updateMaxBindingsPerResolutionGroup((ParentParameter)param, 
														outputDescriptorsMap);
				}
			}
		}		
	}
	
	
	/**
	 * Register the minimum bindings per group and figure out if the minimum requirement can be
	 * achieved.
	 * 
	 */
	private boolean registerMinBindingsPerGroup(ParentParameter parent, Map<String, GroupedOutputsDescriptor> outputDescriptorsMap)
	{			
		List<Parameter> childParameters = parent.getParameters();
		boolean passed = true;
		
		for(Parameter param : childParameters)
		{
			if(IMultiResolvableParameter.class.isInstance(param))
			{
				@SuppressWarnings({ "rawtypes" })
				IMultiResolvableParameter multiResolvableParam = (IMultiResolvableParameter)param; 
				
				List<? extends InputScopeObject> possibleVariations = _PossibleVariationsMap.get(multiResolvableParam);	
				
				if(possibleVariations!=null)
				{
					//Only resolve for mandatory parameters for the purpose of determining max bindings
					if(((IMultiResolvableParameter)param).getMinBindings()==1 && ((IMultiResolvableParameter)param).getMaxBindings()==1)
					{
						passed = registerMinBindings(multiResolvableParam.getResolutionGroupName(), possibleVariations, 1, outputDescriptorsMap);
					}
				}					
			}
			else if(MultiVariableParameter.class.isInstance(param))
			{
				MultiVariableParameter multiVarParam = (MultiVariableParameter)param;
				passed = registerMinBindings(multiVarParam.getResolutionGroupName(), _PossibleVariationsMap.get(multiVarParam), multiVarParam.getMinBindings(), outputDescriptorsMap);
			}
			
			// Nested non-scope parents are checked only while everything so far has passed.
			if(passed && ParentParameter.class.isInstance(param) && !IScopeParameter.class.isInstance(param))
			{
				//Maintaining scope already included through bindings
				ParentParameter parentParam = (ParentParameter) param;
				if(parentParam.hasChildren())
				{
					passed = registerMinBindingsPerGroup((ParentParameter)param, outputDescriptorsMap);
				}
			}
			
			if(!passed)
			{
				//Short circuit if this cannot be satisfied
				return false;
			}
		}	
		return true;
	}
	
	
	/**
	 * Re-register the input counts of each group descriptor after the minimum bindings
	 * have been reserved.
	 * 
	 */
	private void reregisterGroupDescriptorCounts(ParentParameter parent, Map<String, GroupedOutputsDescriptor> outputDescriptorsMap)
	{			
		List<Parameter> childParameters = parent.getParameters();
		boolean passed = true;
		
		for(Parameter param : childParameters)
		{
			if(IMultiResolvableParameter.class.isInstance(param))
			{
				@SuppressWarnings("rawtypes")
				IMultiResolvableParameter multiResolvableParam = (IMultiResolvableParameter)param; 
				
				List<? extends InputScopeObject> possibleVariations = _PossibleVariationsMap.get(multiResolvableParam);	
				
				if(possibleVariations!=null)
				{
					//Only resolve for mandatory parameters for the purpose of determining max bindings
					if(((IMultiResolvableParameter)param).getMinBindings()==1 && ((IMultiResolvableParameter)param).getMaxBindings()==1)
					{
						reregisterCounts(multiResolvableParam.getResolutionGroupName(), possibleVariations, outputDescriptorsMap);
					}
				}					
			}
			else if(MultiVariableParameter.class.isInstance(param))
			{
				MultiVariableParameter multiVarParam = (MultiVariableParameter)param;
				// Restores counts with the same selection rules registerMinBindingsPerGroup used
				// to reserve them, so each reservation it made is undone before the max pass.
				reregisterCounts(multiVarParam.getResolutionGroupName(), _PossibleVariationsMap.get(multiVarParam), outputDescriptorsMap);
			}
			
			if(passed && ParentParameter.class.isInstance(param) && !IScopeParameter.class.isInstance(param))
			{
				//Maintaining scope already included through bindings
				ParentParameter parentParam = (ParentParameter) param;
				if(parentParam.hasChildren())
				{
					reregisterGroupDescriptorCounts((ParentParameter)param, outputDescriptorsMap);
				}
			}
		}	
	}
	
}
