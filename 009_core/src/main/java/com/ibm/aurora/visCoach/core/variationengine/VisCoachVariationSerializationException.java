/*
 * Signals failed variation enumeration; the constructor prepends a fixed heading line to the
 * caller's message.
 */
package com.ibm.aurora.visCoach.core.variationengine;

import com.ibm.aurora.visCoach.core.VisCoachException;

public class VisCoachVariationSerializationException extends VisCoachException {

	private static final long serialVersionUID = 1L;

	public VisCoachVariationSerializationException(String message) {
		// For example, "x" becomes "Variation Enumeration Failed!\nx", heading first.
		this.setMessage("Variation Enumeration Failed!\n" + message);
	}
}
