package com.ibm.aurora.rare.core.parameter.interfaces;

public interface IResolutionGroupMember
{
    /**
     * Set the ResolutionGroup for this parameter
     */
    void setToResolutionGroup(IResolutionGroupMember resolutionGroup);

    /**
     * Get the name of the resolution group this parameter should belong to
     */
    String getResolutionGroupName();
}
