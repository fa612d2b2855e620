package com.ibm.aurora.rare.smdrules.rules;

import com.ibm.aurora.rare.IInputManager;
import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelInputManager;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Validate the condition where every node in the model is matched.
 * 
 * Path: root
 * Allowed-scope-types: model
 */
public class ValidateAllDataNodesMatched extends BaseRule implements IBooleanRule{

	@Override
	public Boolean apply(List<? extends InputScopeObject> inputs, Map<String, String> attributes, IVariationsInitializationHandle handle) throws RuleException {
    	AssociativeModelNodeScopeObject obj = getModelScope(inputs);
		if (obj != null) {
			// Derive a set of the node Id's for the list of all the nodes in the model
			Set<String> allNodeIds = getModelNodeIds(obj);
			// Derive a set of the node Id's for the list of the scopeObjects in the inputs
			Set<String> reservedNodeIds = new HashSet<String>();
			for (InputScopeObject boundScopeObj : inputs) {
				if (InputScopeList.class.isInstance(boundScopeObj)) {
					obj = getAssociativeModelNodeScopeObject((InputScopeList) boundScopeObj);
					reservedNodeIds.add(obj.getNodeId());
				}
			}
			return allNodeIds.equals(reservedNodeIds);
		}
		return false;
	}

	private Set<String> getModelNodeIds(InputScopeObject inputScope) {
		AssociativeModelInputManager inputManager = 
				(AssociativeModelInputManager)(inputScope.getInputManager());
		List<AssociativeModelNodeScopeObject> allScopeObjects = 
			(new AssociativeModelNodeScopeObject(inputManager, null)).getNodes();
		Set<String> allNodeIds = new HashSet<String>();
		for (AssociativeModelNodeScopeObject modelScopeObj : allScopeObjects) {
			allNodeIds.add(modelScopeObj.getNodeId());
		}
		return allNodeIds;
	}

	private AssociativeModelNodeScopeObject getModelScope(List<? extends InputScopeObject> inputs) {
		AssociativeModelNodeScopeObject modelScope = null;
		if (!inputs.isEmpty()) {
			IInputManager inputManager = inputs.get(0).getInputManager();
			InputScopeList rootScope = (InputScopeList) (inputManager.getRootScope());
			modelScope = (AssociativeModelNodeScopeObject) rootScope.getScope("model"); //$NON-NLS-1$
		}
		return modelScope;
	}
}
