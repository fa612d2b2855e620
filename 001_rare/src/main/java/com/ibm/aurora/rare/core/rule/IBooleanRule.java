package com.ibm.aurora.rare.core.rule;

/**
 * {@linkplain IBooleanRule} defines rule that should return {@linkplain Boolean} result.
 * 
 * Interface itself doesn't add any addition methods and be used as marker to get particular subset of rules. 
 */
public interface IBooleanRule extends IRule<Boolean> {
}
