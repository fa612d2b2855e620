/*
 * Thin XPath rules manager that hands the rules file and mapping file paths straight to its base.
 */
package com.ibm.aurora.v5viscoach;

import com.ibm.aurora.visCoach.xPathRulesExtensions.XPathRulesManager;

public class V5RulesManager extends XPathRulesManager
{
	///
	/// Constructor
	///
		
	public V5RulesManager(String rulesfile, String rulesMappingFile)  throws Exception
	{
		super(rulesfile, rulesMappingFile);
	}
}
