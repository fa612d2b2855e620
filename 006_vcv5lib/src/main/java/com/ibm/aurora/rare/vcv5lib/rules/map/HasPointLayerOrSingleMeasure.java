/*
 * Checks whether any list input can be shown as a map with points: it qualifies if it has a point
 * location, or otherwise if it carries exactly one metric. Non-list inputs are skipped and the
 * first qualifying list ends the search with true.
 */
package com.ibm.aurora.rare.vcv5lib.rules.map;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelScopeIterator;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;

import java.util.List;
import java.util.Map;

public class HasPointLayerOrSingleMeasure extends BaseRule implements IBooleanRule {

    @Override
    public Boolean apply(List<? extends InputScopeObject> inputs, Map<String, String> attributes, IVariationsInitializationHandle handle) throws RuleException {
        boolean valid = false;

        for (InputScopeObject input : inputs) {
            if (!InputScopeList.class.isInstance(input)) {
                continue;
            }
            if(MapRulesUtility.getPointLocationOnMap((InputScopeList)input) != null){
                valid = true;
            }
            else{
                // Exactly one metric is tested by taking the first and confirming nothing follows;
                // zero metrics, or two or more, leave valid false.
                AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(input, "metric", null, null);
                if(itr.hasNext()){
                    itr.next();
                    if(! itr.hasNext()){
                        valid = true;
                    }
                }
            }
            if (valid){
                return true; 
            }
        }
        return false;
    }
}
