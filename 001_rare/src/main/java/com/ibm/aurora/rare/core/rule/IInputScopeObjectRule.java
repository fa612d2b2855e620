package com.ibm.aurora.rare.core.rule;

import com.ibm.aurora.rare.core.inputs.InputScopeObject;

import java.util.List;

/**
 * {@linkplain IInputScopeObjectRule} defines rule that should return a list of {@linkplain InputScopeObject}.
 * 
 * Interface itself doesn't add any addition methods and be used as marker to get particular subset of rules. 
 */
public interface IInputScopeObjectRule extends IRule<List<? extends InputScopeObject>> {
}
