/*
 * Default text-expression loader whose setters all throw UnsupportedOperationException naming the
 * method, so a rule file that uses an expression, score or nodeIdentifier attribute fails when no
 * text loader was supplied.
 */
package com.ibm.aurora.visCoach.core.rules.xml;

import com.ibm.aurora.visCoach.core.rules.VisRule;

class VisRuleStringExpressionLoaderUnsupported<VR extends VisRule> implements IVisRuleStringExpressionLoader<VR>
{
	@Override
	public void setRuleExpression(VR visRule, String expression) throws Exception{throw new UnsupportedOperationException("setRuleExpression");}

	@Override
	public void setScoreExpression(VR visRule, String expression) throws Exception{throw new UnsupportedOperationException("setScoreExpression");}
	
	@Override
	public void setNodeIdentifierExpression(VR visRule, String expression) throws Exception{throw new UnsupportedOperationException("setNodeIdentifierExpression");}
}
