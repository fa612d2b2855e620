/*
 * Builds XPathVisRule instances for the generic rule code, either new from an id or from an
 * existing rule passed to the rule-taking constructor.
 */
package com.ibm.aurora.visCoach.xPathRulesExtensions;

import com.ibm.aurora.visCoach.core.rules.IVisRuleFactory;

public class XPathRuleFactory implements IVisRuleFactory<XPathVisRule> {

    @Override
    public XPathVisRule createVisRule(String id) {
        return new XPathVisRule(id);
    }

    @Override
    public XPathVisRule createVisRule(XPathVisRule visRule) {
        return new XPathVisRule(visRule);
    }

}
