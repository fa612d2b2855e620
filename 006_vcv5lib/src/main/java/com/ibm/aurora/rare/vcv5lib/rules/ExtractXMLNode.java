/*
 * Returns the XML text of an element found by a dot-separated path, such as "ui.a.b", below the
 * "spec" node of the first input. Values from setProperties are defaults that per-call attributes
 * override. Path lookup is handed to a new ScopeToXMLPath, and the element it finds is serialized
 * through the handle's XMLHelperD4J resource. With "optional" set, a failed lookup yields the
 * empty string instead of an exception.
 */
package com.ibm.aurora.rare.vcv5lib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.exception.XMLParsingException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IStringRule;
import com.ibm.aurora.rare.core.utils.XMLHelperD4J;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;
import com.ibm.aurora.rare.vcv5lib.input.XMLScopeObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class ExtractXMLNode extends BaseRule implements IStringRule {
	public static final String PROPERTY_NODE_NAME = "nodeName";
	public static final String PROPERTY_OPTIONAL = "optional";
	
	@Override
	public void setProperties(Map<String,String> properties) {
	    super.setProperties(properties);
		this._nodeName = RulesUtil.getAttribute(PROPERTY_NODE_NAME, properties, this._nodeName);
		this._optional = RulesUtil.getAttribute(PROPERTY_OPTIONAL, properties, this._optional);
	}

	@Override
    public String apply(List<? extends InputScopeObject> inputs, Map<String,String> attributes, IVariationsInitializationHandle handle) throws RuleException {
		String nodeName = this._nodeName;
		boolean optional = this._optional;
		if(attributes != null)  {
		    if(attributes.containsKey(PROPERTY_NODE_NAME)) nodeName = attributes.get(PROPERTY_NODE_NAME);
		    // Only the exact string "true" turns optional on; "TRUE" or "yes" turn it off.
		    if(attributes.containsKey(PROPERTY_OPTIONAL)) optional = attributes.get(PROPERTY_OPTIONAL).equals("true");
		}
		if(nodeName == null)
			throw(new RuleException(ExtractXMLNode.class.getSimpleName(), "attribute: " + PROPERTY_NODE_NAME + " is missing"));
		if(inputs.isEmpty()) throw(new RuleException(ExtractXMLNode.class.getSimpleName(), "no inputs provided to the rule"));
		
		ScopeToXMLPath scopeRule = new ScopeToXMLPath();
		Map<String,String> properties = new HashMap<String,String>();
		properties.put(ScopeToXMLPath.PROPERTY_PATH, nodeName);
		scopeRule.setProperties(properties);
		Element childElement = null;
		try {
	        // The caller's attributes are passed on as well, so a "path" entry in them overrides
	        // nodeName in the lookup.
	        InputScopeObject scopePath = (InputScopeObject) scopeRule.apply(inputs, attributes, handle).get(0);
            childElement = ((XMLScopeObject)((InputScopeList)scopePath).getScope("spec")).getNode();
        } catch (RuleException re) {
            // ScopeToXMLPath throws when no element matches the path, so an optional miss leaves
            // childElement null.
            if(!optional) throw re;
        }

		if(childElement == null) return "";
		
		try {
			return handle.getResource(XMLHelperD4J.class).nodeToString(childElement);
		} catch(XMLParsingException e) {
			throw(new RuleException(ExtractXMLNode.class.getSimpleName(), "could not serialize child node " + nodeName + "as a string"));
		}
	}
	
	/**
	 * Null until set, so a call must then supply nodeName through its attributes.
	 */
	protected String _nodeName = null;
	protected boolean _optional = false;
}
