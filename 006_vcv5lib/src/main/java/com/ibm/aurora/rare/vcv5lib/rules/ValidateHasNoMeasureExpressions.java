/*
 * Walks each input with an AssociativeModelScopeIterator and checks the data item properties of
 * each node the iterator returns. The first measure whose category count is not "1" ends the walk
 * with false.
 */
package com.ibm.aurora.rare.vcv5lib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelScopeIterator;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;

import java.util.List;
import java.util.Map;

/*
 * Returns false if any node below the inputs is a measure ("isMeasure" is "true") whose
 * "numCategories" is not "1"; otherwise returns true.
 */

public class ValidateHasNoMeasureExpressions extends BaseRule implements IBooleanRule {

    public static final String PROPERTY_ISMEASURE = "isMeasure";
    public static final String PROPERTY_NUMCATEGORIES = "numCategories";

    @Override
    public Boolean apply(List<? extends InputScopeObject> inputs, Map<String, String> attributes, IVariationsInitializationHandle handle)
            throws RuleException {
        for (InputScopeObject input : inputs) {
            AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(input);
            while (itr.hasNext()) {
                AssociativeModelNodeScopeObject node = getAssociativeModelNodeScopeObject(itr.next());

                String isMeasure = node.getDataItemProperty(PROPERTY_ISMEASURE);

                String numCategories = node.getDataItemProperty(PROPERTY_NUMCATEGORIES);
                // The check compares strings: a node lacking either property passes, and so does
                // numCategories written as "01". For example, isMeasure "true" with numCategories
                // "3" returns false.
                if (isMeasure != null && numCategories != null && isMeasure.equals("true") && !numCategories.equals("1")) {
                    return false;
                }
            }
        }
        // Also the result when the input list is empty.
        return true;
    }
}
