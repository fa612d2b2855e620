/*
 * Collects the "model" scope node of every item the iterator yields from all inputs. It then walks
 * a comma-separated concept list and counts how many listed concepts at least one collected node
 * belongs to. That count is compared to an inclusive min/max range, with per-call attributes
 * overriding the stored defaults.
 */
package com.ibm.aurora.rare.smdrules.childrules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelScopeIterator;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Implements RARE boolean rule that checks the range of concepts observed in
 * the inputs.
 */
public class ConceptsCount extends BaseRule implements IBooleanRule {
   
	static final String PARAM_CONCEPTS = "concepts";
    static final String PARAM_MAXCOUNT = "maxCount";
    static final String PARAM_MINCOUNT = "minCount";
   
    private String _concepts = "";
    private long _maxCount = Long.MAX_VALUE;
    private long _minCount = 0;
    
    @Override
    public void setProperties(Map<String, String> properties) {
    	super.setProperties(properties);
    	_concepts = RulesUtil.getAttribute(PARAM_CONCEPTS, properties, _concepts);
    	_maxCount = RulesUtil.getAttribute(PARAM_MAXCOUNT, properties, _maxCount);
    	_minCount = RulesUtil.getAttribute(PARAM_MINCOUNT, properties, _minCount);
    }

	@Override
	public Boolean apply(List<? extends InputScopeObject> inputs,
			Map<String, String> attributes,
			IVariationsInitializationHandle handle) throws RuleException {
       
		String concepts = RulesUtil.getAttribute(PARAM_CONCEPTS, attributes, _concepts);
		long minCount = RulesUtil.getAttribute(PARAM_MINCOUNT, attributes, _minCount);
		long maxCount = RulesUtil.getAttribute(PARAM_MAXCOUNT, attributes, _maxCount);
		
		// Splits on commas only and keeps any whitespace inside tokens. An empty list yields no
		// tokens and a count of 0, which passes only when minCount is 0.
		StringTokenizer tokens = new StringTokenizer(concepts, ",", false);
		
		List<AssociativeModelNodeScopeObject> scopes = new ArrayList<AssociativeModelNodeScopeObject>();
		int countConcepts=0;
		
		for (InputScopeObject input : inputs) {
			AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(input, null, null, null);
			
			while (itr.hasNext()) {
				// Each yielded item must carry a "model" scope of type
				// AssociativeModelNodeScopeObject; any other type raises ClassCastException here.
				scopes.add((AssociativeModelNodeScopeObject) itr.next().getScope("model"));
			}
		}
		
		// The break on the first matching node counts each token at most once, but a repeated
		// token counts again. With nodes of concepts a and c, "a,b,c" gives 2 and "a,a" also gives
		// 2. Stopping once the count passes maxCount is harmless, because the result can only be
		// false from then on.
		while(tokens.hasMoreTokens()){
			String concept = tokens.nextToken();
			
			for(AssociativeModelNodeScopeObject scopeNode: scopes){
				
				if(scopeNode.isOfConcept(concept)){
					
					countConcepts++;
					break;
				}
			}
			//Short circuit the loop
			if(countConcepts > maxCount)
				break;
		}
		// success if token count is within bounds
		if((countConcepts <= maxCount) && (countConcepts >= minCount)){
			return true;
		}
		return false;
	}	

}
