/*
 * Walks each input with an AssociativeModelScopeIterator and sorts each returned node by its
 * "isEdge" and "isMeasure" properties. Edge takes precedence, so a node marked as both counts as
 * an edge. Measures are skipped, and every other node, including one with neither property, counts
 * as a category dimension.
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
 * Counts edge nodes and category (non-edge, non-measure) nodes below the inputs. Returns true
 * if there are 2 or more edges, or a single edge and more than one category dimension.
 *
 */

public class ValidateManyEdgesOrSingleEdgeAndManyDimensions extends BaseRule implements IBooleanRule {

    public static final String PROPERTY_ISMEASURE = "isMeasure";
    public static final String PROPERTY_ISEDGE = "isEdge";

    @Override
    public Boolean apply(List<? extends InputScopeObject> inputs, Map<String, String> attributes, IVariationsInitializationHandle handle)
            throws RuleException {

        int countEdges = 0;
        int countCategoryDimensions = 0;

        for (InputScopeObject input : inputs) {
            AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(input);
            while (itr.hasNext()) {
                AssociativeModelNodeScopeObject node = getAssociativeModelNodeScopeObject(itr.next());
                // Reads getProperty, not getDataItemProperty as the other rules here do.
                String isEdge = node.getProperty("isEdge");
                String isMeasure = node.getProperty("isMeasure");
                if (isEdge != null && isEdge.equals("true")) {
                    countEdges++;
                } else if(isMeasure != null && isMeasure.equals("true")) {
                    continue;
                } else
                {
                    countCategoryDimensions++;
                }
            }
        }

        // Example: one edge with two category nodes gives true; one edge with one category gives
        // false; with no edges the result is always false.
        return(countEdges >= 2 || (countEdges == 1 && countCategoryDimensions > 1));
    }
}
