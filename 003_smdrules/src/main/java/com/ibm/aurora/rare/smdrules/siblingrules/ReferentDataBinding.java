/*
 * Input-scope rule that expands each InputScopeList into one new list scope object per referent
 * node of its associative model node. Referents are looked up through the relation named by the
 * "relationToConcept" parameter, which defaults to "calcRef", can be overridden by setProperties
 * and then by the call's attributes. Inputs that are not InputScopeList produce nothing, and the
 * output keeps input order and then referent order.
 */
package com.ibm.aurora.rare.smdrules.siblingrules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IInputScopeObjectRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelScopeIterator;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReferentDataBinding extends BaseRule implements IInputScopeObjectRule {
	public final static String PARAM_RELATION_TO_CONCEPT_ATTRIBUTE_NAME = "relationToConcept"; //$NON-NLS-1$

	/**
	 * Default relation name used when neither the properties nor the call's attributes supply one.
	 */
	private String _relationToConcept = "calcRef";

	public void setProperties(Map<String, String> properties) {
        super.setProperties(properties);
        _relationToConcept = RulesUtil.getAttribute(PARAM_RELATION_TO_CONCEPT_ATTRIBUTE_NAME, properties, _relationToConcept);        
	}
	
	@Override
	public List<? extends InputScopeObject> apply(List<? extends InputScopeObject> inputs,	Map<String, String> attributes, IVariationsInitializationHandle handle)
			throws RuleException {
		List<InputScopeObject> output = new ArrayList<InputScopeObject>();
		String relationToConcept = RulesUtil.getAttribute(PARAM_RELATION_TO_CONCEPT_ATTRIBUTE_NAME, attributes, _relationToConcept);  
		// An empty input list, or inputs whose nodes have no referents, yield an empty output list
		// rather than null.
		for (InputScopeObject input : inputs) {
	        if (InputScopeList.class.isInstance(input)) {
	        	InputScopeList inputScopeList = (InputScopeList)input;
	            AssociativeModelNodeScopeObject obj = getAssociativeModelNodeScopeObject(inputScopeList);
	            List<AssociativeModelNodeScopeObject> referentNodes = obj.getReferentNodes(relationToConcept);
	            for (AssociativeModelNodeScopeObject referentNode : referentNodes) {
	            	// Each result is built from the original list and the referent node, so every
	            	// output carries its source list alongside the new node.
	            	output.add(AssociativeModelScopeIterator.createListScopeObject(inputScopeList, referentNode));
	            }
	        }
		}
        return output;
	}

}
