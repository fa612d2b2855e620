package com.ibm.aurora.rare.core.variationengine.descriptors;

import com.ibm.aurora.rare.core.exception.ParameterResolutionException;
import com.ibm.aurora.rare.core.parameter.VariableParameter;

public interface IGroupVariationDescriptor extends Cloneable {

	/**
	 * reserve a variation
	 * @param param parameter
	 * @param choice the choice to be reserved
	 * @param reserved true if reserved, false if unreserved
	 * @throws ParameterResolutionException 
	 */
	void reserveVariation(VariableParameter param, int choice, boolean reserved) throws ParameterResolutionException;

	/**
	 * is a variations a reserved one?
	 * @param param parameter
	 * @param choice the choice to be reserved
	 * @throws ParameterResolutionException 
	 */
	boolean isVariationReserved(VariableParameter param, int choice) throws ParameterResolutionException;
	/**
	 * number of choices reserved for this group
	 * @return
	 */
	int numReserved();

	/**
	 * clone this descriptor.
	 */
	IGroupVariationDescriptor clone();	

}
