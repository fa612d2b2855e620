package com.ibm.aurora.rare.core.rule;

import java.util.Map;

/**
 * Rules loader is an interface that needs to be implemented and used as a data source of rules.
 * 
 * Different implementations can load rules from:
 * - XML file
 * - XML stream
 * - Database
 * - Java code as direct objects
 *
 */
public interface IRulesLoader {

	public Map<String,IRule<?>> loadRules() throws Exception; 
}
