/*
 * Scores inputs by counting every node the iterator yields for the chosen concept across all
 * inputs, passing it the include and exclude attributes, and returns the score only when that
 * total lies within the inclusive min/max range, otherwise zero. Defaults come from setProperties,
 * and apply lets per-call attributes override each one.
 */
package com.ibm.aurora.rare.smdrules.childrules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.INumericRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelScopeIterator;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;

import java.util.List;
import java.util.Map;

/**
 * 
 * Implements RARE Score rule that conditionals based on the concept that 
 * was selected by parent steps and the number of nodes inside the
 * selected subtrees.
 *
 */


public class ScoreByConceptNodesCount extends BaseRule implements INumericRule {

    static final String PARAM_CONCEPT = "concept";
    static final String PARAM_MIN = "minCount";
    static final String PARAM_MAX = "maxCount";
    static final String PARAM_SCORE = "score";
    static final String PARAM_INCLUSIONS = "include";
    static final String PARAM_EXCLUSIONS = "exclude";

    private long _minCount = 0;
    /**
     * With this default the range has no upper bound unless maxCount is set.
     */
    private long _maxCount = Long.MAX_VALUE;
    private String _concept = null;
    private long _score = 0;
    private String _inclusions = null;
    private String _exclusions = null;

    @Override
    public void setProperties(Map<String, String> properties) {
    	super.setProperties(properties);
    	_minCount =  RulesUtil.getAttribute(PARAM_MIN, properties, _minCount);
    	_maxCount =  RulesUtil.getAttribute(PARAM_MAX, properties, _maxCount);
    	_score =  RulesUtil.getAttribute(PARAM_SCORE, properties, _score);
    	_concept =  RulesUtil.getAttribute(PARAM_CONCEPT, properties, _concept);
    	_inclusions = RulesUtil.getAttribute(PARAM_INCLUSIONS, properties, _inclusions);
    	_exclusions = RulesUtil.getAttribute(PARAM_EXCLUSIONS, properties, _exclusions);
    }

	@Override
	public Number apply(List<? extends InputScopeObject> inputs,
			Map<String, String> attributes,
			IVariationsInitializationHandle handle) throws RuleException {
		
	
		// Each value falls back to what setProperties stored, or to the field defaults if it was
		// never called.
		long minCount = RulesUtil.getAttribute(PARAM_MIN, attributes, _minCount);
        long maxCount = RulesUtil.getAttribute(PARAM_MAX, attributes, _maxCount);
        long score = RulesUtil.getAttribute(PARAM_SCORE, attributes, _score);
        String concept = RulesUtil.getAttribute(PARAM_CONCEPT, attributes, _concept);
        
        // The count is one total across all inputs, so 2 matches in one input and 3 in another
        // give 5.
        long count = 0;
        
        for (InputScopeObject input : inputs) {
        	AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(input, concept, RulesUtil.getAttribute(PARAM_INCLUSIONS, attributes, _inclusions), RulesUtil.getAttribute(PARAM_EXCLUSIONS, attributes, _exclusions));
        	
        	while (itr.hasNext()) {
        		itr.next();
        		count++;
        	}
        }
        
        // A zero score makes the rule return the count itself; for example, 5 matches within a
        // range of 1 to 10 returns 5.
        if(score == 0)
          score = count;
        
        // Both bounds are inclusive; with the default minCount of 0, an empty input list still
        // passes.
        if ((count >= minCount) && (count <= maxCount)) {
          return score;
        }
        
        return 0L;
	}
	
}
