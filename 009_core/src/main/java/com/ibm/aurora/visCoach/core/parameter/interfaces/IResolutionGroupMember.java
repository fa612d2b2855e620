package com.ibm.aurora.visCoach.core.parameter.interfaces;

/**
 * Interface that defines a class that can be a member of a resolution group.
 * This is useful for specifying that in a group of parameters, they should be set to resolve at the same time,
 * rather than all possibilities of their resolution being enumerated independently. E.g. "all possible X,Y pairs" for two
 * parameters should really be "all possible X,Y pairs at once," so its considered a resolution group.
 */
public interface IResolutionGroupMember {

    void setToResolutionGroup(IResolutionGroupMember resolutionGroupParameter);

    /**
     * Returns a unique tag identitying this members resolution group. Calling setToResolutionGroup on any member
     * of a group should set it from a parameter with the same resolution group name.
     *
     * @return The resolution group this member is a part of
     */
    String getResolutionGroupName();

}
