/*
 * Supplies the core output code with variationMatchRec records, creating a new record for each
 * variation id it is given.
 */
package com.ibm.aurora.visCoach;

import com.ibm.aurora.visCoach.core.output.IVariationMatchRecFactory;
import com.ibm.aurora.visCoach.core.output.variationMatchRec;

public class VariationMatchRecFactory implements IVariationMatchRecFactory<variationMatchRec>
{
	@Override
	public variationMatchRec createVariationMatchRec(String variationId)
	{
		return new variationMatchRec(variationId);
	}
}
