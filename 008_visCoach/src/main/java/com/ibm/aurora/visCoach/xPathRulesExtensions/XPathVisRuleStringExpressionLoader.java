/*
 * Adapts the generic string-expression loader to XPath rules. Each of the three setters forwards
 * the raw expression string, together with the single XPath given at construction, to the matching
 * setter on the rule. Any XPathExpressionException the rule throws reaches the caller unchanged.
 */
package com.ibm.aurora.visCoach.xPathRulesExtensions;

import com.ibm.aurora.visCoach.core.rules.xml.IVisRuleStringExpressionLoader;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

class XPathVisRuleStringExpressionLoader implements IVisRuleStringExpressionLoader<XPathVisRule> {

    /**
     * The same XPath object serves every expression this loader sets.
     */
    private final XPath _xpath;

    XPathVisRuleStringExpressionLoader(XPath xpath) {
        _xpath = xpath;
    }

    @Override
    public void setRuleExpression(final XPathVisRule visRule, String sRuleExpression) throws XPathExpressionException {
        visRule.setRuleExpression(_xpath, sRuleExpression);
    }

    @Override
    public void setScoreExpression(final XPathVisRule visRule, String sScoreExpression) throws XPathExpressionException {
        visRule.setScoreExpression(_xpath, sScoreExpression);
    }

    @Override
    public void setNodeIdentifierExpression(final XPathVisRule visRule, String sNodeExpression)
            throws XPathExpressionException {
        visRule.setNodeIdentifierExpression(_xpath, sNodeExpression);
    }
}
