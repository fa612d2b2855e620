package com.ibm.aurora.rare.core.rule.impl;

import com.ibm.aurora.rare.core.rule.IRule;

public interface IRuleFactory {

	/**
	 * Creates a rule instance for the given path.
	 */
	public IRule<?> createRule(String path) throws Exception;
}
