/*
 * Loads XPath rules from XML elements. The base loader first reads the shared content through an
 * XPathVisRuleStringExpressionLoader built around the given XPath, and then this subclass reads
 * the optional inputRoot attribute.
 */
package com.ibm.aurora.visCoach.xPathRulesExtensions;

import com.ibm.aurora.visCoach.core.rules.xml.VisRuleXMLLoader;
import com.ibm.aurora.visCoach.core.utils.xmlHelper;

import javax.xml.xpath.XPath;

import org.w3c.dom.Element;

public class XPathVisRuleXMLLoader extends VisRuleXMLLoader<XPathVisRule> {

    public XPathVisRuleXMLLoader(XPath xpath) {
        super(new XPathVisRuleStringExpressionLoader(xpath));
    }

    @Override
    public void loadRuleFromNode(XPathVisRule visRule, Element elem) throws Exception {
        super.loadRuleFromNode(visRule, elem);

        // Check whether an input root is set
        String sInputRoot = xmlHelper.getAttribute(elem, "inputRoot");
        // A null result leaves the rule's input root as it was.
        if (sInputRoot != null) {
            visRule.setInputRootName(sInputRoot);
        }
    }
}
