package com.ibm.aurora.visCoach.core.output;

/**
 * IVariationMatchRecFactory is used to build VMR objects from variation ids.
 * 
 * 
 * @param <VMR> - The type of variationMatchRec object the factory makes.
 */
public interface IVariationMatchRecFactory<VMR extends variationMatchRec> {
	public VMR createVariationMatchRec(String variationId);
}
