/*
 * Sets a rule's rule, score and node-identifier expressions from text; the XML loader passes it
 * attribute values.
 */
package com.ibm.aurora.visCoach.core.rules.xml;

import com.ibm.aurora.visCoach.core.rules.VisRule;

public interface IVisRuleStringExpressionLoader<VR extends VisRule>
{

	abstract public void setRuleExpression(VR visRule, String expressionString) throws Exception;

	abstract public void setScoreExpression(VR visRule, String expressionString) throws Exception;

	abstract public void setNodeIdentifierExpression(VR visRule, String expressionString) throws Exception;

}
