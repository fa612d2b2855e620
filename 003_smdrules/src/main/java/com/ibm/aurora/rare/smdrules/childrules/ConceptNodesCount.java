/*
 * Boolean rule that counts the nodes the associative-model iterator yields for one concept across
 * all inputs, and passes when that total lies in an inclusive min/max range. setProperties stores
 * the defaults. apply lets per-call attributes override concept, minCount and maxCount, while the
 * include and exclude filters come only from the stored properties.
 */
package com.ibm.aurora.rare.smdrules.childrules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelScopeIterator;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;

import java.util.List;
import java.util.Map;

public class ConceptNodesCount extends BaseRule implements IBooleanRule {
   
	static final String PARAM_CONCEPT = "concept";
    static final String PARAM_MAXCOUNT = "maxCount";
    static final String PARAM_MINCOUNT = "minCount";
    static final String PARAM_INCLUSIONS = "include";
    static final String PARAM_EXCLUSIONS = "exclude";

    private String _concept = null;
    /**
     * With these defaults the range is 0 to Long.MAX_VALUE, so when no bounds are configured any
     * count passes, including zero from empty inputs.
     */
    private long _maxCount = Long.MAX_VALUE;
    private long _minCount = 0;
    private String _inclusions = null;
    private String _exclusions = null;
    
    @Override
    public void setProperties(Map<String, String> properties) {
    	super.setProperties(properties);
    	_concept = RulesUtil.getAttribute(PARAM_CONCEPT, properties, _concept);
    	_maxCount = RulesUtil.getAttribute(PARAM_MAXCOUNT, properties, _maxCount);
    	_minCount = RulesUtil.getAttribute(PARAM_MINCOUNT, properties, _minCount);
    	_inclusions = RulesUtil.getAttribute(PARAM_INCLUSIONS, properties, _inclusions);
    	_exclusions = RulesUtil.getAttribute(PARAM_EXCLUSIONS, properties, _exclusions);
    }

	@Override
	public Boolean apply(List<? extends InputScopeObject> inputs,
			Map<String, String> attributes,
			IVariationsInitializationHandle handle) throws RuleException {
       
		String concept = RulesUtil.getAttribute(PARAM_CONCEPT, attributes, _concept);
		long minCount = RulesUtil.getAttribute(PARAM_MINCOUNT, attributes, _minCount);
		long maxCount = RulesUtil.getAttribute(PARAM_MAXCOUNT, attributes, _maxCount);
		long count = 0;
		// The count is summed over all inputs rather than checked per input. Each input gets its
		// own iterator, filtered by the concept and the stored include/exclude strings.
		for (InputScopeObject input : inputs) {
			AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(input, concept, _inclusions, _exclusions);
			
			while (itr.hasNext()) {
				itr.next();
				count++;
			}
		}

		// Both bounds are inclusive: with minCount 2 and maxCount 5, totals of 2 through 5 return
		// true, while 1 or 6 return false.
		if ((count >= minCount) && (count <= maxCount)) {
			return true;
		}
		return false;
	}

}
