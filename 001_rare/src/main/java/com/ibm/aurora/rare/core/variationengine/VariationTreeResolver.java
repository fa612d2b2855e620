package com.ibm.aurora.rare.core.variationengine;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.parameter.ConditionalParentParameter;
import com.ibm.aurora.rare.core.parameter.DependentParameter;
import com.ibm.aurora.rare.core.parameter.LoopParameter;
import com.ibm.aurora.rare.core.parameter.MultiVariableParameter;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.ParentParameter;
import com.ibm.aurora.rare.core.parameter.ScopeParentParameter;
import com.ibm.aurora.rare.core.parameter.SubTemplateParameter;
import com.ibm.aurora.rare.core.parameter.VariableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IResolvableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IScopeParameter;
import com.ibm.aurora.rare.core.parameter.parameterFactory.ParameterFactory;
import com.ibm.aurora.rare.logging.LoggingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible to resolve a variation tree and prepare root parameter
 * to be shown.
 *
 */
public class VariationTreeResolver {
	/**
	 * Constructor
	 * 
	 * @param parameterFactory the factory used to build necessary parameters for
	 *            dependent parameters resolution.
	 */
	public VariationTreeResolver(ParameterFactory parameterFactory, LoggingManager loggingManager) {
		mParameterFactory = parameterFactory;
		mLoggingManager = loggingManager;
	}

	/**
	 * This public method is responsible to resolve a variation and prepare a scope root parameter
	 * ready to be shown. It first loads the variation and then resolves the dependent parameters.
	 * @param key the variation key to be loaded.
	 * @param variationTree variation tree to be resolved and fixed up.
	 * @return parameter tree ready to be shown
	 * @throws RAREException 
	 */
	public ScopeParentParameter resolveVariation(IVariationsInitializationHandle handle, StringBuilder key, VariationTree variationTree) throws RAREException {
		// Load the variation inside the tree
		variationTree.setToVariationKey(key);
		ScopeParentParameter resolvedRoot =  new ScopeParentParameter(variationTree.getRoot(), true);
		// copy recursively the variation tree
		resolvedRoot.addChildParameters(resolveVariationTreeChildren(variationTree.getRoot()));
		// Runs after the copy, because copying reads each parameter's current variation. The
		// variation tree goes back to having no choices, while the returned copy keeps the
		// resolved ones.
		Utils.clearVariationChoices(variationTree.getRoot());
		// Resolve dependent parameters
		resolveAllDependentParameters(handle,resolvedRoot, resolvedRoot,resolvedRoot,resolvedRoot.getScope());
		return resolvedRoot;
	}
	
	/**
	 * Recusively copy parameters to be shown. VariableParameter that has been applied a variation 
	 * are transformed into their variation root, while MultiVariableParameter are replaced by a Loop parameter.
	 * 
	 * @param parentParameter the parameter whose children are copied
	 * @return the resolved copies of the children
	 * @throws ParameterCreationException
	 */
	private List<Parameter> resolveVariationTreeChildren(ParentParameter parentParameter) throws ParameterCreationException {
		List<Parameter> children = parentParameter.getParameters();
		List<Parameter> newChildren = new ArrayList<Parameter>();
		if (children != null) {
			for (Parameter child : children) {
				Parameter copyParameter = child;
				Parameter newChild = null;
				// Resolve Variable or MultiVariable parameters 
				if (VariableParameter.class.isInstance(child) && ((VariableParameter)child).isTransient()) {
					if (!MultiVariableParameter.class.isInstance(child)) {
						copyParameter = ((VariableParameter) child).getCurrentVariation();
					} else {
						// handle LoopParameter.	
						LoopParameter loopParam =  (LoopParameter)(mParameterFactory.createParameter("loop", child.getName()));
						List<Parameter> currentVariations = ((MultiVariableParameter) child).getCurrentVariations();
						loopParam.addChildParameters(currentVariations);
						copyParameter = loopParam;
					}
				}
				// Parents are shallow-copied and their children resolved recursively, so
				// variations nested at any depth are replaced. The recursion is skipped for
				// parents with no children.
				if (ParentParameter.class.isInstance(copyParameter)) {
					newChild = ((ParentParameter) copyParameter).shallowCopy(true, mLoggingManager);
					ParentParameter currentParent = (ParentParameter)copyParameter;
					if (currentParent.getNumChildren() != 0) {
						((ParentParameter)newChild).addChildParameters(resolveVariationTreeChildren(currentParent));
					}
					// special case for conditional parameter, also process the else
					// parameter.
					if (ConditionalParentParameter.class.isInstance(copyParameter)) {
						// The else branch goes through the same recursion, so variations inside it
						// are replaced too.
						ParentParameter elseParam = ((ConditionalParentParameter) copyParameter).getElse();
						if (elseParam != null) {
							ParentParameter newElseParam = elseParam.shallowCopy(true, mLoggingManager);
							((ConditionalParentParameter)newChild).setElse(newElseParam);
							newElseParam.addChildParameters(resolveVariationTreeChildren(elseParam));
						}
					}
				} else {
					newChild = copyParameter.copy(mLoggingManager);
				}
				newChildren.add(newChild);
			}
		}
		return newChildren;
	}

	/**
	 * This method recursively resolve all dependent parameters, skipping
	 * sub template parameters.
	 * The dependent parameters are resolved here because they depend on other
	 * objects in the tree; they receive this context and use it to resolve themselves.
	 * @param parentParameter the parameter to be recurisvely processed to resolve dependent parameters.
	 * @param currentScopeParent the current scope root parameter
	 * @param rootParameter the current root parameter being deserialized.
	 * @param currentInputScope current input scope.
	 * @throws RAREException thrown if a parameter cannot be resolved
	 */
	private void resolveAllDependentParameters(IVariationsInitializationHandle handle, ParentParameter parentParameter, ParentParameter currentScopeParent, ParentParameter rootParameter, InputScopeObject currentInputScope) throws RAREException {
		if (parentParameter.hasChildren()) {
			for (Parameter param : parentParameter.getParameters()) {
				if(DependentParameter.class.isInstance(param)) {
					DependentParameter dependentParam = (DependentParameter) param;
					List<String> dependentParameterNames = dependentParam.getDependentParametersNames();
					if(dependentParameterNames!=null) {
						List<Parameter> dependencies = getParametersByName(dependentParameterNames, currentScopeParent);
						// Dependencies are set before resolve is called, as resolution uses them.
						// Names are looked up only under the current scope parent, not the whole
						// tree. A parameter with no name list is neither given dependencies nor
						// resolved.
						dependentParam.setDependentParameters(dependencies);
						if (IResolvableParameter.class.isInstance(param)) {
							((IResolvableParameter)param).resolve(handle, currentInputScope);
						}
					}
				}
				// Sub templates are not descended into. A scope parameter becomes the scope parent
				// and supplies its input scope for its subtree, while other parents inherit both.
				// A dependent that is also a parent is resolved before its own children.
				if (ParentParameter.class.isInstance(param) && !SubTemplateParameter.class.isInstance(param)) {
					if (IScopeParameter.class.isInstance(param)) {
						resolveAllDependentParameters(handle, (ParentParameter)param, (ParentParameter)param, rootParameter, ((IScopeParameter)param).getScope());
					} else {
						resolveAllDependentParameters(handle, (ParentParameter)param, currentScopeParent,rootParameter, currentInputScope);
					}
				}
			}
		}
	}


	/**
	 * Creates a list of parameters using an array of parameter names
	 * @param parameterNames the names (or dotted paths) of the parameters
	 * @param scopeRoot the scope parameter the names are looked up in
	 * @return list of parameters referenced by the array of names 
	 */
	private List<Parameter> getParametersByName(List<String> parameterNames, ParentParameter scopeRoot) {
		List<Parameter> visParameters = new ArrayList<Parameter>();
		for(String parameterName : parameterNames) {
			// Paths that give null are skipped. Results are appended in name order and duplicates
			// are kept.
			List<Parameter> paramReferences = getParameterDescedents(parameterName, scopeRoot);
			if(paramReferences!=null) {
				visParameters.addAll(paramReferences);
			}
		}
		return visParameters;
	}
	
	// Follows a dotted parameter path; loop parameters expand to all of their matching children
	private List<Parameter> getParameterDescedents(String parameterPath, ParentParameter parentParameter) {
		// Stays null for a null path.
		List<Parameter> parameters=null;
		
		if(parameterPath!=null) {
			String paramName= parameterPath;
			String remainingPath= null;
			
			// Splits at the first dot only: "a.b.c" gives name "a" and remaining path "b.c".
			if(paramName.indexOf('.')!=-1) {
				paramName= parameterPath.substring(0, parameterPath.indexOf('.'));
				remainingPath= parameterPath.substring(parameterPath.indexOf('.')+1);
			}
			
			Parameter currentParameter= parentParameter.getChildParameter(paramName);
			boolean hasChildren= ParentParameter.class.isInstance(currentParameter) && ((ParentParameter)currentParameter).hasChildren();
			
			// A loop fans out. With a remaining path each parent child is searched further, while
			// other children are added as they are. A loop with no children gives an empty list.
			if(LoopParameter.class.isInstance(currentParameter)) {
				parameters= new ArrayList<Parameter>();
				if(hasChildren) {
					for(Parameter childParameter : ((LoopParameter)currentParameter).getParameters()) {
						if((ParentParameter.class.isInstance(childParameter)) && (remainingPath!=null)) {
							parameters.addAll(getParameterDescedents(remainingPath, (ParentParameter)childParameter));
						}
						else {
							parameters.add(childParameter);
						}		
					}
				}
			}
			else {
				// When no path remains, or the parameter has no children, the parameter itself is
				// returned and any rest of the path is dropped.
				if((remainingPath!=null) && hasChildren){
					parameters= getParameterDescedents(remainingPath,(ParentParameter)currentParameter);
				}
				else {
					parameters= new ArrayList<Parameter>();
					parameters.add(currentParameter);
				}
			}
		}
		
		return parameters;
	}
	
	private ParameterFactory mParameterFactory = null;
	private final LoggingManager mLoggingManager;
}
