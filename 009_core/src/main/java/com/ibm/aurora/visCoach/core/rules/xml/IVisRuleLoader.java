/*
 * Declares the single step that fills an existing rule object from its XML element.
 */
package com.ibm.aurora.visCoach.core.rules.xml;

import com.ibm.aurora.visCoach.core.rules.VisRule;

import org.w3c.dom.Element;

public interface IVisRuleLoader<VR extends VisRule>
{
	abstract public void loadRuleFromNode(VR visRule, Element ruleElement) throws Exception;	
}
