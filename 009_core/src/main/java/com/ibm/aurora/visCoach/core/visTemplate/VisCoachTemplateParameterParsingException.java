/*
 * Builds a parsing error for one template parameter, reporting its name and every attribute the
 * parameter had.
 */
package com.ibm.aurora.visCoach.core.visTemplate;

import com.ibm.aurora.visCoach.core.VisCoachException;

import java.util.Map;

public class VisCoachTemplateParameterParsingException extends VisCoachException {

	private static final long serialVersionUID = 1L;

	public VisCoachTemplateParameterParsingException(Map<String,String> attributes, String message) {
		String keyMessage = "";
		// Each attribute becomes its own "key: value" line, shown before the caller's message.
		for (String key:attributes.keySet()) {
			keyMessage += key + ": " + attributes.get(key) + "\n";
		}
		// If the map has no "name" key, the header shows null.
		setMessage("Parameter(" + attributes.get("name") + ") and attributes:\n" + keyMessage + message);
	}

}
