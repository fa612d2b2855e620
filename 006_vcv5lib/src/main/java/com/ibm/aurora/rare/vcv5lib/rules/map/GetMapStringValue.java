/*
 * Reads the node object of a list input and answers with one setting, picked by the first matching
 * attribute value in the order pointSize, mapFile, mapPoint, mapRegion. Point size comes from the
 * node's location labels, while the other three read a map recommendation built from the same
 * node. When no list input matches any of those values, the valueRule attribute is returned
 * instead, or an empty string if it is absent.
 */
package com.ibm.aurora.rare.vcv5lib.rules.map;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IStringRule;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;
import com.ibm.cognos.smd.geoInfo.MapRecommendation;

import java.util.List;
import java.util.Map;

// Returns the map setting (point size, map file, point or region layer) requested by the rule attributes
public class GetMapStringValue extends BaseRule implements IStringRule {

    @Override
    public String apply(List<? extends InputScopeObject> inputs, Map<String, String> attributes, IVariationsInitializationHandle handle) throws RuleException {

        AssociativeModelNodeScopeObject associativeModelNodeScopeObject;
        MapRecommendation mapRecommendation;

        for (InputScopeObject input : inputs) {
            if (InputScopeList.class.isInstance(input)) {

                // The node is fetched before any attribute is checked, so it is computed even for
                // an input that matches nothing; the loop then moves on to the next list input.
                associativeModelNodeScopeObject = getAssociativeModelNodeScopeObject((InputScopeList) input);

                if(attributes.containsValue("pointSize")){
                    return MapRulesUtility.getMapPointSize(MapRulesUtility.fetchLocationLabels(associativeModelNodeScopeObject));
                }
                if(attributes.containsValue("mapFile")){
                    mapRecommendation = MapRulesUtility.getMapRecommendation(associativeModelNodeScopeObject);
                    return MapRulesUtility.getMapFile(mapRecommendation);
                }
                if(attributes.containsValue("mapPoint")){
                    mapRecommendation = MapRulesUtility.getMapRecommendation(associativeModelNodeScopeObject);
                    return MapRulesUtility.getMapPoint(mapRecommendation);
                }
                if(attributes.containsValue("mapRegion")){
                    mapRecommendation = MapRulesUtility.getMapRecommendation(associativeModelNodeScopeObject);
                    return MapRulesUtility.getMapRegion(mapRecommendation);
                }
            }
        }
        // Reached with no inputs, no list inputs, or no recognised attribute value.
        return RulesUtil.getAttribute("valueRule", attributes,  "");
    }

}
