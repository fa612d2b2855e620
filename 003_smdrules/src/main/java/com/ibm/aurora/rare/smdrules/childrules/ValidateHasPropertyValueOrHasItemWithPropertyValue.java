package com.ibm.aurora.rare.smdrules.childrules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelScopeIterator;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;

import java.util.List;
import java.util.Map;

/**
 * This class checks whether an input list itself, or the content of its associative model,
 * has a simple property-value association. Basically an implementation of existence of a
 * name=value pair in a list of name-value associations. 
 */

public class ValidateHasPropertyValueOrHasItemWithPropertyValue extends ValidateHasItemWithPropertyValue {
	@Override
	public Boolean apply(
			List<? extends InputScopeObject> inputs,
			Map<String, String> attributes, 
			IVariationsInitializationHandle handle
			)
			throws RuleException {
		
		boolean dataItemProperty = RulesUtil.getAttribute(PARAM_DATAITEM, attributes, _data_item_property);
		
		for(InputScopeObject input : inputs){
			if (InputScopeList.class.isInstance(input)) {
				AssociativeModelNodeScopeObject node = getAssociativeModelNodeScopeObject((InputScopeList)input);
				if (itemHasPropertyValue(node, dataItemProperty))
					return Boolean.TRUE;
				AssociativeModelScopeIterator itr = new AssociativeModelScopeIterator(input);
				while(itr.hasNext()){
					node = getAssociativeModelNodeScopeObject(itr.next());
					if (itemHasPropertyValue(node, dataItemProperty))
						return Boolean.TRUE;
				}
			}
		}
		return Boolean.FALSE;
	}

}
