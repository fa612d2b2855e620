/*
 * Turns each list input into a map binding, either a point or a region location chosen by which
 * operation name appears among the attribute values, and returns it as a one-element list or an
 * empty list.
 */
package com.ibm.aurora.rare.vcv5lib.rules.map;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IInputScopeObjectRule;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GetMapBinding extends BaseRule implements IInputScopeObjectRule {

    @Override
    public List<? extends InputScopeObject> apply(List<? extends InputScopeObject> inputs, Map<String, String> attributes, IVariationsInitializationHandle handle) throws RuleException {
        InputScopeList boundInput = null;

        // Each list input overwrites boundInput, so only the last one counts, and a null lookup
        // result from it drops an earlier binding.
        for (InputScopeObject input : inputs) {
            if (InputScopeList.class.isInstance(input)) {
                // Attributes are matched by value, not key; the continue makes the point lookup
                // win when both names are present.
                if(attributes.containsValue("getPointLocationOnMap")){
                    boundInput = MapRulesUtility.getPointLocationOnMap((InputScopeList)input);
                    continue;
                }
                if(attributes.containsValue("getRegionLocationOnMap")){
                    boundInput = MapRulesUtility.getRegionLocationOnMap((InputScopeList)input);
                }
            }
        }

        if(boundInput != null){
            List<InputScopeObject> output = new ArrayList<InputScopeObject>();
            output.add(boundInput);
            return output;
        }
        return Collections.emptyList();
    }
}
