/*
 * Reads one attribute from an XML element and returns its string value. The attribute name comes
 * from the "attributeName" property given to setProperties, and an "attributeName" entry in the
 * per-call attributes map overrides it. The element is the node of the "spec" scope of the first
 * input. A missing attribute name, an empty input list or an absent node each raise RuleException.
 */
package com.ibm.aurora.rare.vcv5lib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IStringRule;
import com.ibm.aurora.rare.core.utils.XMLHelperD4J;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;
import com.ibm.aurora.rare.vcv5lib.input.XMLScopeObject;

import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class ExtractXMLAttributeValue extends BaseRule implements IStringRule {
	public static final String PROPERTY_ATTRIBUTE_NAME = "attributeName";
	
	@Override
	public void setProperties(Map<String,String> properties) {
	    super.setProperties(properties);
		this._attributeName = RulesUtil.getAttribute(PROPERTY_ATTRIBUTE_NAME, properties, this._attributeName);
	}

	@Override
    public String apply(List<? extends InputScopeObject> inputs, Map<String,String> attributes, IVariationsInitializationHandle handle) throws RuleException {
		String attributeName = this._attributeName;
		// A call-time entry takes precedence over the configured property, even when the entry's
		// value is null, which then raises the missing-attribute error below.
		if(attributes != null && attributes.containsKey(PROPERTY_ATTRIBUTE_NAME))  {
			attributeName = attributes.get(PROPERTY_ATTRIBUTE_NAME);
		}
		if(attributeName == null)
			throw(new RuleException(ExtractXMLAttributeValue.class.getSimpleName(), "attribute: " + PROPERTY_ATTRIBUTE_NAME + " is missing"));
		if(inputs.isEmpty()) throw(new RuleException(ExtractXMLAttributeValue.class.getSimpleName(), "no inputs provided to the rule"));
		Element node=null;
		// Only the first input is read; any further inputs are ignored.
		InputScopeObject input = inputs.get(0);
		// A first input that is not an InputScopeList, or a "spec" scope of another type, fails
		// with ClassCastException instead of RuleException.
		XMLScopeObject scopeObj = (XMLScopeObject)((InputScopeList)input).getScope("spec");
		if (scopeObj != null) node = scopeObj.getNode();
		
		// Covers both an absent "spec" scope and a scope object without a node.
		if(node == null) throw(new RuleException(ExtractXMLAttributeValue.class.getSimpleName(), "no valid XML node provided to the rule"));
		return XMLHelperD4J.getAttribute(node, attributeName);
	}
	
	protected String _attributeName = null;
}
