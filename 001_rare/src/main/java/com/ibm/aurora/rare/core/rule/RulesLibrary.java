package com.ibm.aurora.rare.core.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains all rules that can be referenced and used by a classification model.
 *
 */
public class RulesLibrary {

	private final Map<String,IRule<?>> mRules = new HashMap<String,IRule<?>>();
	
	/**
	 * Adds all rules provided by the given loader.
	 */
	public void load(IRulesLoader loader) throws Exception {
		Map<String,IRule<?>> newRules = loader.loadRules();
		mRules.putAll(newRules);
	}

	/**
	 * Adds a rule under the given id.
	 */
	public void add(String id, IRule<?> rule) {
		mRules.put(id, rule);
	}
	
	/**
	 * Returns rule for given id.
	 */
	public IRule<?> get(String id) {
		return mRules.get(id);
	}
	
	/**
	 * Returns subset of libraries rules with supported result type.
	 */
	public List<IBooleanRule> getBooleanRules() {
		List<IBooleanRule> rules = new ArrayList<IBooleanRule>();
		for (IRule<?> rule : mRules.values()) {
			if (rule instanceof IBooleanRule) {
				rules.add((IBooleanRule) rule);
			}
		}
		return rules;
	}
	
	/**
	 * Returns subset of libraries rules with supported result type.
	 */
	public List<INumericRule> getNumericRules() {
		List<INumericRule> rules = new ArrayList<INumericRule>();
		for (IRule<?> rule : mRules.values()) {
			if (rule instanceof INumericRule) {
				rules.add((INumericRule) rule);
			}
		}
		return rules;
	}
	
	/**
	 * Returns subset of libraries rules with supported result type.
	 */
	public List<IStringRule> getStringRules() {
		List<IStringRule> rules = new ArrayList<IStringRule>();
		for (IRule<?> rule : mRules.values()) {
			if (rule instanceof IStringRule) {
				rules.add((IStringRule) rule);
			}
		}
		return rules;
	}
	
	/**
	 * Returns subset of libraries rules with supported result type.
	 */
	public List<IInputScopeObjectRule> getInputScopeRules() {
		List<IInputScopeObjectRule> rules = new ArrayList<IInputScopeObjectRule>();
		for (IRule<?> rule : mRules.values()) {
			if (rule instanceof IInputScopeObjectRule) {
				rules.add((IInputScopeObjectRule) rule);
			}
		}
		return rules;
	}
	
	/**
	 * Returns boolean rule, null if such rule doesn't exists.
	 */
	public IBooleanRule getBooleanRule(String id) {
		IRule<?> rule = mRules.get(id);
		if (rule instanceof IBooleanRule) {
			return (IBooleanRule)rule;
		}
		return null;
	}
	
	/**
	 * Returns numeric rule, null if such rule doesn't exists.
	 */
	public INumericRule getNumericRule(String id) {
		IRule<?> rule = mRules.get(id);
		if (rule instanceof INumericRule) {
			return (INumericRule)rule;
		}
		return null;
	}
	
	/**
	 * Returns string rule, null if such rule doesn't exists.
	 */
	public IStringRule getStringRule(String id) {
		IRule<?> rule = mRules.get(id);
		if (rule instanceof IStringRule) {
			return (IStringRule)rule;
		}
		return null;
	}
	
	/**
	 * Returns input scope object rule, null if such rule doesn't exists.
	 */
	public IInputScopeObjectRule getInputScopeObjectRule(String id) {
		IRule<?> rule = mRules.get(id);
		if (rule instanceof IInputScopeObjectRule) {
			return (IInputScopeObjectRule)rule;
		}
		return null;
	}
	
	/** 
	 * Removes all rules.
	 */
	public void clear() {
		mRules.clear();
	}
}
