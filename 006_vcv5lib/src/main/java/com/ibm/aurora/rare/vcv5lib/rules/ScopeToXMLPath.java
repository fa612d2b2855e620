package com.ibm.aurora.rare.vcv5lib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IInputScopeObjectRule;
import com.ibm.aurora.rare.core.utils.XMLHelperD4J;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;
import com.ibm.aurora.rare.vcv5lib.input.XMLScopeObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * 
 * From an input InputScopeList with an XML node in the "spec" scope, ScopeToXMLPath finds a node relative
 * to the current node using a path. The path is a dot separated list of element names. For example, "ui.a.b.c",
 * where the first component names a child of the input node.
 *
 */

public class ScopeToXMLPath extends BaseRule implements IInputScopeObjectRule  {
	public static final String PROPERTY_PATH = "path";
	
	@Override
	public void setProperties(Map<String,String> properties) {
	    super.setProperties(properties);
		this._path = RulesUtil.getAttribute(PROPERTY_PATH, properties, this._path);
	}

	/**
	 * Per-call attributes override the configured path. Only the first input is read, and it must
	 * be an InputScopeList. The result always holds exactly one element.
	 */
	@Override
    public List<? extends InputScopeObject> apply(List<? extends InputScopeObject> inputs, Map<String,String> attributes, IVariationsInitializationHandle handle)
	        throws RuleException {
		String path = this._path;
		if(attributes != null && attributes.containsKey(PROPERTY_PATH))  {
			path = attributes.get(PROPERTY_PATH);
		}
		if(path == null)
			throw(new RuleException(ScopeToXMLPath.class.getSimpleName(), "attribute: " + PROPERTY_PATH + " is missing"));
		if(inputs.isEmpty()) throw(new RuleException(ScopeToXMLPath.class.getSimpleName(), "no inputs provided to the rule"));
		
		Element node = null;
		InputScopeObject input = inputs.get(0);
		XMLScopeObject scopeObj = (XMLScopeObject)((InputScopeList)input).getScope("spec");
		if (scopeObj != null) {
		    node = scopeObj.getNode();
		    // The path is resolved below the spec node, so its first component names a child of
		    // that node, never the node itself.
		    if(node != null) node = getNextNodeFromPath(node,path);
		}

		// A missing spec scope, a spec without a node and an unmatched path all end in this same
		// exception.
		if(node == null) throw(new RuleException(ExtractXMLNode.class.getSimpleName(), "no valid XML path provided to the rule"));		
		
		// The input is cloned so its own spec scope stays unchanged; only the copy receives the
		// found node.
		InputScopeList returnScope = (InputScopeList) ((InputScopeList)input).clone();
		returnScope.putScope("spec", new XMLScopeObject(handle.getInputManager(), node));
		List<InputScopeObject> scopeList = new ArrayList<InputScopeObject>();
		scopeList.add(returnScope);
		
		return scopeList;
	}
	
	// Given a path that starts at 'node', the first component is the name of child elements of 'node';
	// the remaining components are searched depth first below each matching child
	
    protected Element getNextNodeFromPath(Element node, String path) {

        // Find next child of 'node' based on first component in the path

        int pos = path.indexOf('.');
        String nextToken;
        if (pos != -1)
            nextToken = path.substring(0, pos);
        else
            nextToken = path;

        List<Element> matchingChildren = XMLHelperD4J.getChildElements(node, nextToken, null);

        if (!matchingChildren.isEmpty()) {
            // The last component returns the first of the matching children.
            if (pos == -1)
                return matchingChildren.get(0);
            else {
                // recurse down the tree
                for (Element element : matchingChildren) {
                    // If a child lacks the rest of the path, the next same-named child is tried.
                    // For "a.b", this finds b under the second a when the first a has no b.
                    Element matched = getNextNodeFromPath(element, path.substring(pos + 1));
                    if (matched != null)
                        return matched;
                }
            }
        }

        // no match found
        return null;
    }

	
	protected String _path = null;
}
