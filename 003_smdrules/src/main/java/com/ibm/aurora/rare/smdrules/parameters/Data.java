package com.ibm.aurora.rare.smdrules.parameters;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.exception.ParameterResolutionException;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.ParentParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IBindingParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IMultiResolvableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IResolutionGroupMember;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.aurora.rare.core.rule.IInputScopeObjectRule;
import com.ibm.aurora.rare.core.rule.RulesLibrary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The 'data' parameter.
 *
 * The input for this parameter is used to call an IInputScopeObjectRule, which returns the list of
 * input scope objects this parameter may be bound to. The list can optionally be filtered by boolean rules.
 */
public class Data extends ParentParameter implements IBindingParameter, IMultiResolvableParameter
{
	/**
	 * Unless overridden, exactly one binding is expected.
	 */
	private static final int DEAFULT_MIN_BINDINGS = 1;
	private static final int DEAFULT_MAX_BINDINGS = 1;
	private InputScopeObject _scope = null;
	private String _resolutionGroupTag;
	private IInputScopeObjectRule _rule;
	private boolean _enumerateAllPossibilities = true;
	private boolean _allowsBindingSizeVariations = false;
	private boolean _enumerateAllOrderings = false;

	private final boolean _flattenInput;
	private final int _minBindings;
	private final int _maxBindings;
	private final String _concept;
	private final List<IBooleanRule> _filterRules;

	/**
	 * Creates a data parameter from its attributes.
	 *
	 * 'rule' Optional: Name of IInputScopeObjectRule to invoke. Defaults to "data".
	 * 'concept' Optional: Concept name of this parameter.
	 * 'allowsBindingSizeVariations' Optional: Setup the parameter to allow for size variations. Defaults to TRUE.
	 * 'enumerateVariations' Optional: Setup the parameter to enumerate all possibilities. Defaults to TRUE.
	 * 'enumerateAllOrderings' Optional: Setup the parameter to enumerate over all orderings. Defaults to FALSE.
	 * 'minBindings' Optional: Specify min bindings for this parameter ("N" for unbounded), defaults to 1.
	 * 'maxBindings' Optional: Specify max bindings for this parameter ("N" for unbounded), defaults to 1.
	 * 'group' Optional: Resolution group name. Defaults to the class name.
	 * 'filters' Optional: Filter the returned possibilities by the listed IBooleanRule filters. Use a comma separator if listing multiple filters.
	 * 'flattenInput' Optional: If set to true, the filters are applied only to the returned possibilities themselves
	 * instead of searching their descendants. Defaults to false.
	 *
	 * @param name
	 * @param rulesLibrary
	 * @param attributes
	 * @throws ParameterCreationException
	 */
	public Data (final String name, final RulesLibrary rulesLibrary, final Map<String, String> attributes) throws ParameterCreationException {
		super (name, attributes);
		_concept= getAttribute("concept", attributes);
		// Without a "rule" attribute the rule named "data" is used.
		String ruleName = TYPE;
		if (hasAttribute ("rule", attributes)) {
			ruleName = getAttribute ("rule", attributes);
		}
		_rule = rulesLibrary.getInputScopeObjectRule (ruleName);
		if (_rule == null) {
			throw new ParameterCreationException ("Data parameter cannot load rule (" + ruleName + ")!", getName ());
		}

		// These two flags stay on unless the text is exactly "false"; the next two are on only
		// when it is exactly "true".
		_allowsBindingSizeVariations = !"false".equals(getAttribute("allowsBindingSizeVariations", attributes));
		_enumerateAllPossibilities = !"false".equals(getAttribute("enumerateVariations", attributes));
		_enumerateAllOrderings = "true".equals(getAttribute("enumerateAllOrderings", attributes));
		_flattenInput = "true".equals(getAttribute("flattenInput", attributes));

		// "N" means unbounded (Integer.MAX_VALUE); non-numeric text makes the constructor throw a
		// RuntimeException.
		_minBindings = getIntAttribute("minBindings", attributes, DEAFULT_MIN_BINDINGS);
		_maxBindings = getIntAttribute("maxBindings", attributes, DEAFULT_MAX_BINDINGS);

		String groupName = getAttribute("group", attributes);
		if (groupName != null){
			_resolutionGroupTag = groupName;
		} else {
			// Every Data parameter without a "group" attribute gets the same tag, so they share
			// one resolution group.
			_resolutionGroupTag = getClass().getName();
		}

		String filterRules = getAttribute("filters", attributes);
		if(filterRules != null){
			_filterRules = new ArrayList<IBooleanRule>();
			// Names are split on commas only, so surrounding spaces stay part of the looked-up
			// name; consecutive commas yield no empty names. Any unknown name fails creation.
			StringTokenizer tokenizer = new StringTokenizer(filterRules, ",", false);
			while(tokenizer.hasMoreTokens()) {
				String filterRuleName = tokenizer.nextToken();
				IBooleanRule filterRule = rulesLibrary.getBooleanRule(filterRuleName);
				if (filterRule == null) {
					throw new ParameterCreationException ("Data parameter cannot load rule (" + filterRuleName + ")!", getName ());
				}
				_filterRules.add(filterRule);
			}
		} else {
			// Null, not an empty list, means no filtering; passesAllFilters may only run when the
			// list is set.
			_filterRules = null;
		}
	}

	public Data (Data parameter) throws ParameterCreationException{
		super(parameter);
		// Rules and the filter list are shared with the source, not copied; the bound scope
		// carries over, so a copy of a resolved parameter is also resolved.
		_scope = parameter._scope;
		_rule = parameter._rule;
		_resolutionGroupTag = parameter._resolutionGroupTag;
		_minBindings = parameter._minBindings;
		_maxBindings = parameter._maxBindings;
		_allowsBindingSizeVariations = parameter._allowsBindingSizeVariations;
		_enumerateAllPossibilities = parameter._enumerateAllPossibilities;
		_enumerateAllOrderings = parameter._enumerateAllOrderings;
		_concept = parameter._concept;
		_filterRules = parameter._filterRules;
		_flattenInput = parameter._flattenInput;
	}

	public Data(Data parameter, boolean shallow) throws ParameterCreationException {
		super(parameter, shallow);
		_scope = parameter._scope;
		_rule = parameter._rule;
		_resolutionGroupTag = parameter._resolutionGroupTag;
		_minBindings = parameter._minBindings;
		_maxBindings = parameter._maxBindings;
		_allowsBindingSizeVariations = parameter._allowsBindingSizeVariations;
		_enumerateAllPossibilities = parameter._enumerateAllPossibilities;
		_enumerateAllOrderings = parameter._enumerateAllOrderings;
		_concept = parameter._concept;
		_filterRules = parameter._filterRules;
		_flattenInput = parameter._flattenInput;
	}

	@Override
	protected ParentParameter copyImpl (boolean shallow) throws ParameterCreationException {
		Data copy = new Data (this, shallow);
		return copy;
	}

	@Override
	protected Parameter copyImpl () throws ParameterCreationException {
		Data copy = new Data (this);
		return copy;
	}

	@Override
	public boolean isResolved(){
		// Resolved means bound to a scope; resolving with null makes the parameter unresolved
		// again.
		return _scope!=null;
	}


	public InputScopeObject getScope(){
		return _scope;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<? extends InputScopeObject> resolvePossibleVariations(IVariationsInitializationHandle handle, InputScopeObject scopeList) throws ParameterResolutionException {

		List<InputScopeObject> inputs = new ArrayList<InputScopeObject>();
		inputs.add(scopeList);
		List<? extends InputScopeObject> possibleVariations;
		try {
			// The rule result is assumed to be a list of input scope objects; the cast is
			// unchecked.
			possibleVariations = (List<? extends InputScopeObject>) _rule.apply(inputs, getAttributes(), handle);
		} catch (RAREException e){
			throw new ParameterResolutionException(getName(), e);
		}

		if(_filterRules != null){
			List<InputScopeObject> filteredVariations = new ArrayList<InputScopeObject>();
			for(InputScopeObject possibility : possibleVariations){
				InputScopeObject filteredPossiblity;
				// With flattenInput each candidate passes as is or is dropped; otherwise it is
				// replaced by its first passing descendant.
				if(_flattenInput){
					if(passesAllFilters(handle, possibility)){
						filteredPossiblity = possibility;
					} else {
						filteredPossiblity = null;
					}
				} else {
					filteredPossiblity = getClosestDescendentOfHierarchyRootThatPassesFilters(handle, possibility);
				}
				// Different candidates can lead to the same descendant, so duplicates (by equals)
				// are dropped, keeping first-seen order.
				if((filteredPossiblity!=null) && !filteredVariations.contains(filteredPossiblity)){
					filteredVariations.add(filteredPossiblity);
				}
			}

			return filteredVariations;
		} else {
			// Without filters the rule's list is returned as is, duplicates included.
			return possibleVariations;
		}
	}

	/**
	 * Returns the first object in the hierarchy below the given possibility (including itself) that passes all the filters,
	 * using a depth first search with pre-order visiting.
	 * @param handle
	 * @param possibility
	 * @return the first passing object, or null if none passes
	 * @throws ParameterResolutionException
	 */
	@SuppressWarnings("unchecked")
	private InputScopeObject getClosestDescendentOfHierarchyRootThatPassesFilters(IVariationsInitializationHandle handle, InputScopeObject possibility) throws ParameterResolutionException{
		if(passesAllFilters(handle, possibility)){
			return possibility;
		} else {
			try {
				List<InputScopeObject> possibleVariationScopeList = new ArrayList<InputScopeObject>();
				possibleVariationScopeList.add(possibility);
				// Children come from re-applying the same rule with the possibility as the only
				// scope; the search depth is bounded only by the hierarchy the rule returns.
				List<? extends InputScopeObject> possibleVariations = (List<? extends InputScopeObject>) _rule.apply(possibleVariationScopeList, getAttributes(), handle);
				for(InputScopeObject subpossibility : possibleVariations){
					InputScopeObject passedSubPossiblity = getClosestDescendentOfHierarchyRootThatPassesFilters(handle, subpossibility);
					if(passedSubPossiblity!=null){
						return passedSubPossiblity;
					}
				}
				return null;
			} catch (RAREException e){
				throw new ParameterResolutionException(getName(), e);
			}
		}
	}

	private boolean passesAllFilters(IVariationsInitializationHandle handle, InputScopeObject possibility) throws ParameterResolutionException {
		boolean passesAllFilters = true;
		// Filters run in listed order and evaluation stops at the first failure, so later filters
		// are not applied to that candidate.
		for(IBooleanRule filterRule : _filterRules){
			List<InputScopeObject> possibilityList = new ArrayList<InputScopeObject>();
			possibilityList.add(possibility);
			try {
				if(!filterRule.apply(possibilityList, getAttributes(), handle)){
					passesAllFilters=false;
					break;
				}
			} catch (RuleException e) {
				throw new ParameterResolutionException(getName(), e);
			}
		}
		return passesAllFilters;
	}

	@Override
	public void resolve (IVariationsInitializationHandle handle, InputScopeObject scopeList) {
		// No checks: whatever scope is passed becomes the binding.
		_scope = scopeList;
	}

	public String getResolutionGroupName(){
		return _resolutionGroupTag;
	}

	@Override
	public void setToResolutionGroup(IResolutionGroupMember resolutionGroupParameter) {
		// After joining a group, a "group" attribute in validateMatchesAttributes is compared
		// against the adopted name.
		_resolutionGroupTag = resolutionGroupParameter.getResolutionGroupName();
	}

	@Override
	public boolean allowsEnumerateAllPossiblities(){
		return _enumerateAllPossibilities;
	}

	@Override
	public int getMinBindings(){
		return _minBindings;
	}

	@Override
	public int getMaxBindings(){
		return _maxBindings;
	}

	@Override
	public boolean allowsBindingSizeVariations() {
		return _allowsBindingSizeVariations;
	}

	@Override
	public boolean allowsEnumerateAllOrderings() {
		return _enumerateAllOrderings;
	}

	@Override
	public boolean validateMatchesAttributes (Map<String, String> attributes) {
		String conceptName = getAttribute("concept", attributes);
		if (conceptName != null && !conceptName.equals(_concept)){
			return false;
		}
		String allowsBindingVariations = getAttribute("allowsBindingSizeVariations", attributes);
		// Here a requested value counts as enabled only when it is exactly "true".
		if (allowsBindingVariations != null && _allowsBindingSizeVariations !="true".equals(allowsBindingVariations)){
			return false;
		}
		if (hasAttribute("minBindings", attributes)){
			// A requested "N" matches an unbounded setting since both become Integer.MAX_VALUE.
			int minBindingSize = getIntAttribute("minBindings", attributes, DEAFULT_MIN_BINDINGS);
			if (minBindingSize != _minBindings){
				return false;
			}
		}
		if (hasAttribute("maxBindings", attributes)){
			int maxBindingSize = getIntAttribute("maxBindings", attributes, DEAFULT_MAX_BINDINGS);
			if (maxBindingSize != _maxBindings){
				return false;
			}
		}
		String groupName = getAttribute ("group", attributes);
		if (groupName != null && ! groupName.equals (_resolutionGroupTag)){
			return false;
		}
		String enumerateAllVariations = getAttribute ("enumerateVariations", attributes);
		// Mismatch when "false" is requested while enumeration is on, or any other value while it
		// is off.
		if (enumerateAllVariations != null && ("false".equals (enumerateAllVariations) == _enumerateAllPossibilities)){
			return false;
		}
		return super.validateMatchesAttributes (attributes);
	}

	/**
	 * Missing attribute returns the default; "N" in any case returns Integer.MAX_VALUE; "3"
	 * returns 3; any other text throws a RuntimeException wrapping the parse failure.
	 */
	protected int getIntAttribute (String name, Map<String, String> attributes, int defaultValue)
	{
		int result = defaultValue;
		String value = getAttribute (name, attributes);
		if (value != null) {
			if (value.equalsIgnoreCase ("N")) {
				result = Integer.MAX_VALUE;
			} else { 
				try {
					result = Integer.valueOf (value);
				}
				catch (Exception e) {
					throw new RuntimeException (e);
				}
			}
		}
		return result;
	}
	
	public static final String TYPE = "data";
}
