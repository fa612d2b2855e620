/*
 * Decides from the deepest level of each list input whether a map can be shown, asking the map
 * recommendation only when that level resolves to a node whose concept is geographic.
 */
package com.ibm.aurora.rare.vcv5lib.rules.map;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;
import com.ibm.cognos.smd.geoInfo.MapRecommendation;

import java.util.List;
import java.util.Map;

// This rule checks if the level being rendered as a map has location labels based on map recommendations.
public class ValidateMapAllowed extends BaseRule implements IBooleanRule {

    @Override
    public Boolean apply(List<? extends InputScopeObject> inputs, Map<String, String> attributes, IVariationsInitializationHandle handle) throws RuleException {
        // Stays false for an empty input list or when no list input passes the geographic check.
        boolean canAllowMap = false;
        AssociativeModelNodeScopeObject associativeModelNodeScopeObject;
        MapRecommendation mapRecommendation;

        for (InputScopeObject input : inputs) {
            if (InputScopeList.class.isInstance(input)) {
                associativeModelNodeScopeObject = getAssociativeModelNodeScopeObject(MapRulesUtility.findLowestLevel((InputScopeList)input));
                // The null and hasNode checks come first so that getConcept is only called on a
                // resolved node.
                if (associativeModelNodeScopeObject != null && associativeModelNodeScopeObject.hasNode() && associativeModelNodeScopeObject.getConcept().isGeographic()) {
                    mapRecommendation = MapRulesUtility.getMapRecommendation(associativeModelNodeScopeObject);
                    // With no early return, each qualifying input overwrites the result and the
                    // last one decides; a later input without a map turns an earlier true back to
                    // false.
                    canAllowMap = mapRecommendation.mapExists();
                }
            }
        }
        return canAllowMap;
    }
}
