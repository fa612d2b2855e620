/*
 * Reports a template that could not be parsed, putting the template name before the parser's
 * message.
 */
package com.ibm.aurora.visCoach.core.visTemplate;

import com.ibm.aurora.visCoach.core.VisCoachException;

public class VisCoachTemplateParsingException extends VisCoachException {
	private static final long serialVersionUID = 1L;

	public VisCoachTemplateParsingException(String message, String name)
	{
		setMessage("Template("+name+") could not be parsed\n"+message);
	}
}
