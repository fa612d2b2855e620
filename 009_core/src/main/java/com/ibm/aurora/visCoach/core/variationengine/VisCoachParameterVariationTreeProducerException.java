/*
 * Signals failed variation tree generation; the constructor stores the caller's detail after a
 * fixed heading line.
 */
package com.ibm.aurora.visCoach.core.variationengine;

import com.ibm.aurora.visCoach.core.VisCoachException;

public class VisCoachParameterVariationTreeProducerException extends VisCoachException {
	
	private static final long serialVersionUID = 1L;

	public VisCoachParameterVariationTreeProducerException(String message){
		// For example, detail "x" becomes "Variation tree generation Failed!\nx".
		this.setMessage("Variation tree generation Failed!\n"+message);
	}
}
