package com.ibm.aurora.rare.core.rule;

/**
 * {@linkplain INumericRule} defines rule that should return {@linkplain Number} result.
 * 
 * Interface itself doesn't add any addition methods and be used as marker to get particular subset of rules. 
 */
public interface INumericRule extends IRule<Number> {
}
