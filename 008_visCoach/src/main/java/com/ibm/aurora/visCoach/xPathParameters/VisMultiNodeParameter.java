/*
 * Node parameter that always allows several variations at once. Its copy constructors add nothing
 * and only delegate to VisNodeParameter's copy logic.
 */
package com.ibm.aurora.visCoach.xPathParameters;

import com.ibm.aurora.visCoach.core.parameter.VisCoachParameterCreationException;
import com.ibm.aurora.visCoach.core.rules.RulesManager;
import com.ibm.aurora.visCoach.xPathRulesExtensions.XPathVisRule;

import java.util.Map;

public class VisMultiNodeParameter extends VisNodeParameter {

	/**
	 * Type key string naming this parameter kind.
	 */
	public static final String type = "multinode";
	
	public VisMultiNodeParameter(String name,
			RulesManager<XPathVisRule> rulesManager,
			Map<String, String> attributes)
			throws VisCoachParameterCreationException {
		super(name, rulesManager, attributes);
		//multinode always supports multivariations
		setAllowsMultipleVariationsAtOnce(true);
	}

	public VisMultiNodeParameter(VisMultiNodeParameter parameter) throws VisCoachParameterCreationException {
		super(parameter);
	}
	
	public VisMultiNodeParameter(VisMultiNodeParameter parameter, boolean shallow) throws VisCoachParameterCreationException
	{
		// The shallow flag is passed straight through; its meaning is defined in the parent.
		super(parameter, shallow);
	}

}
