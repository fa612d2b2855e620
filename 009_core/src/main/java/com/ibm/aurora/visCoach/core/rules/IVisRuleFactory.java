/*
 * Creates rules of type VR, either from an id or from an existing rule.
 */
package com.ibm.aurora.visCoach.core.rules;

public interface IVisRuleFactory<VR extends VisRule>{

	public VR createVisRule(String id);
	public VR createVisRule(VR visRule);
	
}
