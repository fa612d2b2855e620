/*
 * Reports a failure in the template service, adding a fixed header line above the given message.
 */
package com.ibm.aurora.visCoach.core.visTemplate;

import com.ibm.aurora.visCoach.core.VisCoachException;

public class VisCoachTemplateServiceException extends VisCoachException {

	private static final long serialVersionUID = 1L;

	public VisCoachTemplateServiceException(String message) {
		setMessage("Template Service error\n" + message);
	}

}
