package com.ibm.aurora.rare.core.parameter;

import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.parameter.interfaces.IResolutionGroupMember;

import java.util.List;

/**
 * A container of children parameters holding variations of an object, of which one is the current variation.
 * Children with duplicate names are allowed.
 * 
 */
public class VariableParameter extends ParentParameter implements IResolutionGroupMember {

    public final static String TYPE = "variations";

    /**
     * Creates VariableParameter with a specified name
     *
     * @param name of the variation parameter
     */
    public VariableParameter(String name) {
        super(name);
        setAllowDuplicates(true);
    }

    /**
     * Creates a deep copy of a VariableParameter from an existing VariableParameter
     *
     * @param fromParam to create the new copy from
     * @throws ParameterCreationException
     */
    public VariableParameter(VariableParameter fromParam) throws ParameterCreationException {
        super(fromParam);

        this.mCurrentVariation = fromParam.mCurrentVariation;
        this.mResolutionGroupTag = fromParam.mResolutionGroupTag;
        this.mEnumerateVariations = fromParam.mEnumerateVariations;
        this.mIsTransient = fromParam.mIsTransient;
        this.mMaxNumBindingsInGroup = fromParam.mMaxNumBindingsInGroup;
        setAllowDuplicates(true);
    }

    /**
     * Creates a deep or shallow copy of a VariableParameter from an existing VariableParameter
     *
     * @param fromParam to create the new copy from
     * @param shallow   boolean indicating if we should make a shallow or deep copy
     * @throws ParameterCreationException
     */
    public VariableParameter(VariableParameter fromParam, boolean shallow) throws ParameterCreationException {
        super(fromParam, shallow);

        this.mCurrentVariation = fromParam.mCurrentVariation;
        this.mResolutionGroupTag = fromParam.mResolutionGroupTag;
        this.mEnumerateVariations = fromParam.mEnumerateVariations;
        this.mIsTransient = fromParam.mIsTransient;
        this.mMaxNumBindingsInGroup = fromParam.mMaxNumBindingsInGroup;
        setAllowDuplicates(true);
    }

    @Override
    protected Parameter copyImpl() throws ParameterCreationException {
        VariableParameter newParam = new VariableParameter(this);
        return newParam;
    }

    @Override
    protected ParentParameter copyImpl(boolean shallow) throws ParameterCreationException {
        VariableParameter newParam = new VariableParameter(this, shallow);
        return newParam;
    }

    /**
     * Get the number of variations within the variation parameter
     *
     * @return the number of variations
     */
    public int getNumVariations() {
        return this.getNumChildren();
    }

    /**
     * Get the current variation parameter from amongst the children of this parameter
     */
    public Parameter getCurrentVariation() {
        return this.getParameters().get(mCurrentVariation);
    }

    /**
     * Gets the index of the current variation
     */
    public int getcurrentVariationIndex() {
        return mCurrentVariation;
    }

    /**
     * Sets the index of the current variation
     *
     * @param varIndex the index number of the variation we wish to make active
     */
    public void setcurrentVariation(int varIndex) {
        this.mCurrentVariation = varIndex;
    }

    /**
     * Adds a specified variation to this variation parameter
     *
     * @param var the variation parameter to add as a child to this variation parameter
     */
    public void addVariation(Parameter var) {
        this.addChildParameter(var);
        if (this.isTransient()) {
            var.setName(this.getName());
            var.setFullName(this.getFullName());
        }
    }

    //--- reporting and restoring from keys

    public StringBuilder serializeVariationChoices() {
        return new StringBuilder(Integer.toString(mCurrentVariation));
    }

    public int deserializeVariationChoices(StringBuilder key, int startIndex) {
        int index = startIndex;
        int keyLen = key.length();

        int endIndex;
        if (key.charAt(index) >= '0' && key.charAt(index) <= '9') {
            endIndex = index + 1;
            while (endIndex < keyLen && key.charAt(endIndex) >= '0' && key.charAt(endIndex) <= '9') {
                endIndex++;
            }
            mCurrentVariation = Integer.parseInt(key.substring(index, endIndex));
            index = endIndex;
        }

        return index;
    }

    /**
     * Sets this parameter to the resolution group of the given member
     * @param resolutionGroupParameter
     */
    @Override
    public void setToResolutionGroup(IResolutionGroupMember resolutionGroupParameter) {
        mResolutionGroupTag = resolutionGroupParameter.getResolutionGroupName();
    }

    /**
     * Gets the current resolution tag
     * @return The resolution tag 
     */
    @Override
    public String getResolutionGroupName() {
        return mResolutionGroupTag;
    }


    /**
     * Sets whether this variations parameter is transient or non-transient. Variations added to a transient
     * parameter take its name and full name.
     * 
     * @param isTrans is this parameter transient or not
     */
    public void setTransient(boolean isTrans) {
        this.mIsTransient = isTrans;
    }

    /**
     * Gets whether this parameter is transient
     * @return is this parameter transient
     */
    public boolean isTransient() {
        return this.mIsTransient;
    }

    /**
     * Sets the flag indicating if all variations are enumerated
     * @param probeAll boolean indicating if all variations are enumerated
     */
    public void setEnumerateAllVariationsActive(boolean probeAll) {
        this.mEnumerateVariations = probeAll;
    }

    /**
     * Indicates if we enumerate all possible variations
     */
    public boolean enumerateAllVariationsActive() {
        return mEnumerateVariations;
    }

    /**
     * Sets the maximum number of bindings in a group of variables
     *
     * @param maxNumber the max number of binding for a variation group.
     */
    public void setMaxNumBindingsInGroup(int maxNumber) {
        this.mMaxNumBindingsInGroup = maxNumber;
    }

    /**
     * Returns the maximum number of bindings in a group of variables
     */
    public int getMaxNumBindingsInGroup() {
        return mMaxNumBindingsInGroup;
    }
    
    @Override
    public String logResolution() {
        StringBuffer sb = new StringBuffer();
        sb.append(" active child index(ices)=").append(this.getcurrentVariationIndex()); //show selected child index
        return sb.toString();
    }
    
    @Override
    protected void setChildPaths() {
        //only a non-transient is calling super.
        if(!isTransient()) {
            super.setChildPaths();
        } else {
            //we are transient: set our full name directly on the non-scope children
            List<Parameter> children = getParameters();
            if (children != null) {
                for (Parameter child : children) {
                    if (!ScopeParentParameter.class.isInstance(child)) {
                        child.setFullName(this.getFullName() );
                    }
                }
            }

        }
    }

    private int mCurrentVariation = -1; // no variation is chosen by default. 
    private boolean mIsTransient = false;
    private String mResolutionGroupTag = null;
    private boolean mEnumerateVariations = true;
    private int mMaxNumBindingsInGroup = 1;

}
