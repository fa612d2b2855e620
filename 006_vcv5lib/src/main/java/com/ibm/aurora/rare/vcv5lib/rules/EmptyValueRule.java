package com.ibm.aurora.rare.vcv5lib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IStringRule;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;

import java.util.List;
import java.util.Map;

/**
 * 
 * A string rule that always returns the empty string.
 *
 * No property attributes are required by the rule. Its inputs are ignored.
 * 
 */


public class EmptyValueRule extends BaseRule implements IStringRule {

	@Override
    public String apply(List<? extends InputScopeObject> inputs, Map<String,String> attributes, IVariationsInitializationHandle handle) throws RuleException {
		return "";
	}
}
