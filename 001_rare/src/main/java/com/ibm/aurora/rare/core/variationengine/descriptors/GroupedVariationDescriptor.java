package com.ibm.aurora.rare.core.variationengine.descriptors;

import com.ibm.aurora.rare.core.parameter.VariableParameter;

/**
 * class that is used to store variation state based on resolution group name
 *
 */
public class GroupedVariationDescriptor implements IGroupVariationDescriptor, Cloneable  {

	/**
	 * reserve a variation
	 * @param param parameter
	 * @param choice the choice to be reserved
	 * @param reserved true if reserved, false if unreserved
	 */
	@Override
	public void reserveVariation(VariableParameter param, int choice, boolean reserved) {

		// The first call's parameter fixes the array size; later choices must be below that size.
		if (mReservedVariations == null) {
			mReservedVariations = new boolean[param.getNumVariations()];
			for (int i = 0; i < mReservedVariations.length; ++i ) {
				mReservedVariations[i] = false;
			}
		}

		mReservedVariations[choice] = reserved;

	}

	/**
	 * is a variations a reserved one?
	 * @param param parameter
	 * @param choice the choice to be reserved
	 */
	@Override
	public boolean isVariationReserved(VariableParameter param, int choice) {
		if ((mReservedVariations != null) && (choice < mReservedVariations.length)) {
			// choices beyond the stored descriptor size are treated as not reserved
			return mReservedVariations[choice];
		}
		// A descriptor that never reserved anything reports every choice as free.
		return false;
	}

	/**
	 * clone this descriptor.
	 */
	@Override
	public IGroupVariationDescriptor clone() {
		return new GroupedVariationDescriptor(this);
	}

	@Override
	public int numReserved() {
		int numReserved = 0;

		if (mReservedVariations == null)
			return numReserved;

		for (int i = 0; i < mReservedVariations.length; ++i) {
			if (mReservedVariations[i])
				numReserved++;
		}
		return numReserved;
	}
	/**
	 * copy constructor
	 * @param descriptor
	 */
	public GroupedVariationDescriptor(GroupedVariationDescriptor descriptor) {
		if (descriptor.mReservedVariations != null) {
			// The array is cloned so a cloned descriptor can change reservations without affecting
			// the original.
			mReservedVariations = descriptor.mReservedVariations.clone();
		}
	}

	public GroupedVariationDescriptor() {}

	private boolean[] mReservedVariations = null;
}
