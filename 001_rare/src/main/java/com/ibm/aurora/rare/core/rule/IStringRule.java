package com.ibm.aurora.rare.core.rule;

/**
 * {@linkplain IStringRule} defines rule that should return {@linkplain String} result.
 * 
 * Interface itself doesn't add any addition methods and be used as marker to get particular subset of rules. 
 */
public interface IStringRule extends IRule<String> {
}
