package com.ibm.aurora.rare.core.rule;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;

import java.util.List;
import java.util.Map;

/**
 * {@linkplain IRule} defines public API that all rules should implement.
 *
 */
public interface IRule<T> {

	/**
	 * Sets static rule properties. 
	 * 
	 * @param properties Map of properties
	 */
	public void setProperties(Map<String,String> properties);
	
	/**
	 * Executes rule.
	 * 
	 * @param inputs List of rule inputs, use {@linkplain InputScopeObject} as base class of each input.
	 * @param properties Map of dynamic rule properties, can be {@code null}.
	 */
	public T apply(List<? extends InputScopeObject> inputs, Map<String,String> properties, IVariationsInitializationHandle handle) throws RuleException;
	
	/**
	 * Returns human readable description of what this rule does.
	 */
	public String getDescription();
}
