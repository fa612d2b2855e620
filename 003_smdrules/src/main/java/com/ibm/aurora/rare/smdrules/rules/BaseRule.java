package com.ibm.aurora.rare.smdrules.rules;

import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;

import java.util.Map;

/**
 * Base class for rules.
 *
 */
public abstract class BaseRule {

	static final String PARAM_DESC = "description"; //$NON-NLS-1$

	/**
	 * Method to set rule properties.
	 * @param properties
	 */
	public void setProperties(Map<String, String> properties)
	{
		// Set optional description.
		String key = RulesUtil.getAttribute(PARAM_DESC, properties, (String)null);
		if (key != null)
			_msgKey = new StringBuilder(key);
	}
	

	public String getDescription()
	{
		if (_msgKey == null)
			return null;
		return _msgKey.toString();
	}
	
	/**
	 * Get the active model node scope object.
	 * @param scopeList
	 * @return
	 */
	protected AssociativeModelNodeScopeObject getAssociativeModelNodeScopeObject(InputScopeList scopeList) {
		return (AssociativeModelNodeScopeObject)(scopeList.getScope("model")); //$NON-NLS-1$
	}

	
	public String toString() {
		if (_msgKey == null)
			return getClass().getSimpleName();	
		return _msgKey.toString();
	}
	
	// Optional text message key.
	protected StringBuilder _msgKey = null;
}
