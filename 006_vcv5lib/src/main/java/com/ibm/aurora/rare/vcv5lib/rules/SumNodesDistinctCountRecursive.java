/*
 * Sums leaf category counts per input and multiplies those totals. Each InputScopeList input
 * yields a total from getCount, which wraps the input's model node in a list scope and iterates
 * its child nodes. getCount recurses into each child and reads "numCategories" only at a node with
 * no children. Inputs of other types are skipped and leave the product unchanged.
 */
package com.ibm.aurora.rare.vcv5lib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.INumericRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelScopeIterator;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;

import java.util.List;
import java.util.Map;

/*
 * For each InputScopeList input, sums the "numCategories" values of the leaf nodes below its model node,
 * and returns the product of these sums over all inputs (0 when there are no inputs).
 */

public class SumNodesDistinctCountRecursive extends BaseRule implements INumericRule {

    public static final String PROPERTY_NUMCATEGORIES = "numCategories";

    @Override
    public Number apply(List<? extends InputScopeObject> inputs, Map<String, String> attributes, IVariationsInitializationHandle handle)
            throws RuleException {
        // Starting at 1 lets the loop build a product, e.g. two inputs with leaf totals 3 and 4
        // give 1 * 3 * 4 = 12. If every input is skipped, the result stays 1.
        long sum = inputs.isEmpty() ? 0 : 1;
        for (InputScopeObject input : inputs) {
            if (InputScopeList.class.isInstance(input)) {
                AssociativeModelNodeScopeObject obj = getAssociativeModelNodeScopeObject((InputScopeList) input);
                sum *= getCount(obj, (InputScopeList) input);
            }
        }
        return sum;
    }

    private long getCount(AssociativeModelNodeScopeObject obj, InputScopeList scopeList) {
        long num = 0;
        // The same scopeList is passed down the whole recursion, so only the node changes from
        // level to level.
        InputScopeObject input = AssociativeModelScopeIterator.createListScopeObject(scopeList, obj);
        AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(input);
        if (itr.hasNext()) {
            while (itr.hasNext()) {
                // Example: a node whose two children are leaves with counts 2 and 3 contributes 5.
                num += getCount(getAssociativeModelNodeScopeObject(itr.next()), scopeList);
            }
        } else {
            // leaf node
            num += Integer.valueOf(obj.getDataItemProperty(PROPERTY_NUMCATEGORIES)).intValue();
        }
        return num;
    }
}
