/*
 * Reports a template that could not be resolved, putting the template name in a header line above
 * the cause.
 */
package com.ibm.aurora.visCoach.core.visTemplate;

import com.ibm.aurora.visCoach.core.VisCoachException;

public class VisCoachTemplateResolutionException extends VisCoachException {

	private static final long serialVersionUID = 1L;

	public VisCoachTemplateResolutionException(String message, String name) {
		setMessage("Template(" + name + ") could not be resolved\n" + message);
	}

}
