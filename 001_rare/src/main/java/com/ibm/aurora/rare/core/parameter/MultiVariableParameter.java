package com.ibm.aurora.rare.core.parameter;

import com.ibm.aurora.rare.core.exception.ParameterCreationException;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic variable parameter for sets of variations
 * 
 * 
 */
public class MultiVariableParameter extends VariableParameter {
    /**
     * Default parameter Type
     */
    public static final String TYPE = "multivariation";

    /**
     * Generic constructor for a variable parameter
     * 
     * @param name
     *            Name of the variable parameter
     */
    public MultiVariableParameter(String name) {
        super(name);

        // By default a variation binds exactly one child, and its size is fixed.
        mCurrentOrderIndex = 0;
        mMinBindings = 1;
        mMaxBindings = 1;
        mAllowsBindingSizeVariations = false;
        setMaxNumBindingsInGroup(mMaxBindings);
    }

    /**
     * Copy a Variation Parameter
     * 
     * @param parameter
     *            Parameter to be copied
     */
    public MultiVariableParameter(MultiVariableParameter parameter) throws ParameterCreationException {
        super(parameter);
        // No different parameter created for the current variation

        if (parameter.mOrderIndexes != null) {
            // The order array is cloned, so appending to the copy does not change the source's
            // order.
            mOrderIndexes = parameter.mOrderIndexes.clone();
        }
        mCurrentOrderIndex = parameter.mCurrentOrderIndex;
        mMinBindings = parameter.mMinBindings;
        mMaxBindings = parameter.mMaxBindings;
        mAllowsBindingSizeVariations = parameter.mAllowsBindingSizeVariations;
        mEnumerateAllOrders = parameter.mEnumerateAllOrders;
    }

    public MultiVariableParameter(MultiVariableParameter parameter, boolean shallow) throws ParameterCreationException {
        super(parameter, shallow);
        // No different parameter created for the current variation

        if (parameter.mOrderIndexes != null) {
            mOrderIndexes = parameter.mOrderIndexes.clone();
        }
        mCurrentOrderIndex = parameter.mCurrentOrderIndex;
        mMinBindings = parameter.mMinBindings;
        mMaxBindings = parameter.mMaxBindings;
        mAllowsBindingSizeVariations = parameter.mAllowsBindingSizeVariations;
        mEnumerateAllOrders = parameter.mEnumerateAllOrders;
    }


    /**
     * This returns the chosen children in the order they were appended, using only the first
     * mCurrentOrderIndex entries. The list is empty when nothing has been chosen.
     */
    public List<Parameter> getCurrentVariations() {
        List<Parameter> activeVariations = new ArrayList<Parameter>();
        if (mOrderIndexes != null) {
            for (int i = 0; i < mCurrentOrderIndex; ++i) {
                activeVariations.add(this.getParameters().get(mOrderIndexes[i]));
            }
        }
        return activeVariations;
    }


    /**
     * Indexes at or above getNumVariations() are silently ignored. Negative indexes are not
     * checked, and repeated indexes are appended again.
     */
    public void setVariationActive(int index, boolean active) {
        // The active flag is not used; the index is appended to the current order
        if (index < this.getNumVariations()) {
            if (mOrderIndexes == null) {
                // The array is sized once, to the number of variations at the first call. More
                // appends than that since the last reset throw ArrayIndexOutOfBoundsException.
                mOrderIndexes = new int[getNumVariations()];
                setAllVariationsInnactive();
            }

            mOrderIndexes[mCurrentOrderIndex++] = index;
        }
    }

    /**
     * Only the count is reset. The array is kept, and later appends overwrite it from slot 0.
     */
    public void setAllVariationsInnactive() {
        mCurrentOrderIndex = 0;
    }

    /**
     * Get the minimum number of variations in a variation binding group
     * 
     * @return Minimum number of variations in a group
     */
    public int getMinBindings() {
        return mMinBindings;
    }

    /**
     * Set the minimum number of variations in a variation binding group
     * 
     * @param minBindingSize
     *            Minimum number of variations in a group
     */
    public void setMinBindings(int minBindingSize) {
        mMinBindings = minBindingSize;
    }

    /**
     * Get the maximum number of variations in a variation binding group
     * 
     * @return Maximum number of variations in a group
     */
    public int getMaxBindings() {
        return mMaxBindings;
    }

    /**
     * Set the maximum number of variations in a variation binding group
     * 
     * @param maxBindingSize
     *            Maximum number of variations in a group
     */
    public void setMaxBindings(int maxBindingSize) {
        mMaxBindings = maxBindingSize;
    }

    /**
     * Gets if the number of variations in a binding group can change
     * 
     * @return true if the binding group size can vary
     */
    public boolean allowsBindingSizeVariations() {
        return mAllowsBindingSizeVariations;
    }

    /**
     * Set if the number of variations in a binding group can change
     * 
     * @param allowsBindingSizeVariations
     *            true if the binding group size can vary
     */
    public void setAllowsBindingSizeVariations(boolean allowsBindingSizeVariations) {
        mAllowsBindingSizeVariations = allowsBindingSizeVariations;
    }

    /**
     * Get if all possible orderings of the current subset are enumerated
     * 
     * @return true if all orderings are enumerated
     */
    public boolean enumerateAllOrders() {
        return mEnumerateAllOrders;
    }

    /**
     * Set if all possible orderings of the current subset are enumerated
     * 
     * @param enumerateAllOrders
     *            true if all orderings are enumerated
     */
    public void setEnumerateAllOrders(boolean enumerateAllOrders) {
        mEnumerateAllOrders = enumerateAllOrders;
    }

    /**
     * Serialize the children orders that define this variation
     * 
     * @return Serialized value string
     */
    @Override
    public StringBuilder serializeVariationChoices() {
        // The chosen indexes are joined with '-' and followed by '.'. For example, order 2,0,1
        // gives "2-0-1.", and an empty order gives ".".
        StringBuilder serializeOutput = new StringBuilder("");
        for (int i = 0; i < mCurrentOrderIndex; ++i) {
            if (i != 0) {
                serializeOutput.append("-");
            }

            serializeOutput.append(mOrderIndexes[i]);
        }

        serializeOutput.append(".");

        return serializeOutput;
    }

    /**
     * Deserialize the children in the varation of this parameter
     * 
     * @param key
     *            The serialized key
     * @param index
     *            Index at which to start deserialization of the variation
     * @return Index to continue deserializing
     */
    @Override
    public int deserializeVariationChoices(StringBuilder key, int index) {
        // The current order is cleared before parsing, even when nothing is read.
        setAllVariationsInnactive();

        // Parse the active index
        int currentIndex = index;
        int currentVariationIndex = 0;
        // Parsing starts only at a digit or '.'. Otherwise the order stays empty and index is
        // returned unchanged.
        if ((key.charAt(currentIndex) >= '0' && key.charAt(currentIndex) <= '9') || key.charAt(currentIndex) == '.') {
            // The key must contain a terminating '.'. Without it, the read runs past the end and
            // throws StringIndexOutOfBoundsException.
            while (key.charAt(currentIndex) != '.') {
                if (key.charAt(currentIndex) == '-') {
                    ++currentIndex;
                }
                // The first character of each number is taken without checking that it is a digit.
                int numericEndIndex = currentIndex + 1;

                while (key.charAt(numericEndIndex) >= '0' && key.charAt(numericEndIndex) <= '9') {
                    numericEndIndex++;
                }

                // Each parsed index is appended in turn. For example, "2-0-1." starting at 0
                // appends 2, 0 and 1 and returns 6, the position just after the '.'.
                currentVariationIndex = Integer.parseInt(key.substring(currentIndex, numericEndIndex));
                currentIndex = numericEndIndex;

                setVariationActive(currentVariationIndex, true);
            }

            // Skip the terminating '.'
            currentIndex++;
        }

        return currentIndex;
    }

    @Override
    public String logResolution() {
        StringBuffer result = new StringBuffer();
        result.append(" active child index(ices)=").append(serializeVariationChoices());

        return result.toString();
    }

    @Override
    protected Parameter copyImpl() throws ParameterCreationException {
        return new MultiVariableParameter(this);
    }

    @Override
    protected ParentParameter copyImpl(boolean shallow) throws ParameterCreationException {
        return new MultiVariableParameter(this, shallow);
    }

    /**
     * Current indexes for the variation binding
     */
    private int[] mOrderIndexes = null;
    /**
     * Current number of variation bindings defined in the current variation
     */
    private int mCurrentOrderIndex;

    /**
     * Minimum number of variation bindings in a variation
     */
    private int mMinBindings;

    /**
     * Maximum number of variation bindings in a variation
     */
    private int mMaxBindings;

    /**
     * Do the variation sizes change? And if so by how much?
     */
    private boolean mAllowsBindingSizeVariations;

    /**
     * Do we enumerate over all possible orderings for the current subset
     */
    private boolean mEnumerateAllOrders;
}
