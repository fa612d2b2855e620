package com.ibm.aurora.rare.smdrules.childrules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.INumericRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelScopeIterator;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;

import java.util.List;
import java.util.Map;

/* 
 * Scores a understanding if there are metrics in the understanding, with metrics or counts
 * referencing different concepts.  For scoring nodes that are not of the same concept to
 * differentiate from the case 'Metrics of same concepts'
 */
public class ScoreMetricsOfDifferingConcepts extends BaseRule implements INumericRule {

	@Override
	public void setProperties(Map<String, String> properties)
	{
		super.setProperties(properties);
		_score = RulesUtil.getAttribute(PARAM_SCORE, properties, _score);
	}

	@Override
	public Number apply(
			List<? extends InputScopeObject> inputs,
			Map<String, String> attributes, 
			IVariationsInitializationHandle handle
			)
			throws RuleException {
		long score = RulesUtil.getAttribute(PARAM_SCORE, attributes, _score);
		
		boolean difference = false;
		for(InputScopeObject input : inputs){
			AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(input, "metric,count"); //$NON-NLS-1$

			if(!difference && itr.hasNext()){
				AssociativeModelNodeScopeObject previous = getAssociativeModelNodeScopeObject(itr.next());
				while (itr.hasNext()){
					AssociativeModelNodeScopeObject current = getAssociativeModelNodeScopeObject(itr.next());
						if (! current.isOfConcept(previous.getConcept().getName()) &&
							! previous.isOfConcept(current.getConcept().getName())){
							difference = true;
							break;
						}
				}
			}
		}
		return difference ? score : 0;
	}

	static final String PARAM_SCORE = "score"; //$NON-NLS-1$
	
	protected long _score = 0;
}
