/*
 * Sets a rule's rule, score and node-identifier expressions from DOM elements; the XML loader
 * passes it the single matching nested element for each.
 */
package com.ibm.aurora.visCoach.core.rules.xml;

import com.ibm.aurora.visCoach.core.rules.VisRule;

import org.w3c.dom.Element;

public interface IVisRuleXMLExpressionLoader<VR extends VisRule>
{

	abstract public void setRuleExpression(VR visRule, Element expression) throws Exception;

	abstract public void setScoreExpression(VR visRule, Element expression) throws Exception;

	abstract public void setNodeIdentifierExpression(VR visRule, Element expression) throws Exception;

}
