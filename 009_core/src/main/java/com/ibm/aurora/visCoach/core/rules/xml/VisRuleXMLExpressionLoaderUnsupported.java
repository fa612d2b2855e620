/*
 * Default element-expression loader whose setters all throw UnsupportedOperationException naming
 * the method, so a rule file that nests an expression, score or nodeIdentifier element fails when
 * no element loader was supplied.
 */
package com.ibm.aurora.visCoach.core.rules.xml;

import com.ibm.aurora.visCoach.core.rules.VisRule;

import org.w3c.dom.Element;

class VisRuleXMLExpressionLoaderUnsupported<VR extends VisRule> implements IVisRuleXMLExpressionLoader<VR>
{
	@Override
	public void setRuleExpression(VR visRule, Element expression) throws Exception{throw new UnsupportedOperationException("setRuleExpression");}

	@Override
	public void setScoreExpression(VR visRule, Element expression) throws Exception{throw new UnsupportedOperationException("setScoreExpression");}
	
	@Override
	public void setNodeIdentifierExpression(VR visRule, Element expression) throws Exception{throw new UnsupportedOperationException("setNodeIdentifierExpression");}
}
