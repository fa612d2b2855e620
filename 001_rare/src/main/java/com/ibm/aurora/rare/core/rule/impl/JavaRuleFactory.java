package com.ibm.aurora.rare.core.rule.impl;

import com.ibm.aurora.rare.core.rule.IRule;

/**
 * Creates rules by instantiating the class named by the path.
 */
public class JavaRuleFactory implements IRuleFactory {

	@Override
	public IRule<?> createRule(String path) throws Exception {
		Class<?> cls = Class.forName(path);
		return (IRule<?>) cls.newInstance();
	}

}
