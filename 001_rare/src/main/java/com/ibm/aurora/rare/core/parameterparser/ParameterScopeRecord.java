/*
 * Groups a parameter with its scope path and parent, all set in the constructor; this class offers
 * only getters and no way to change them.
 */
package com.ibm.aurora.rare.core.parameterparser;

import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.ParentParameter;

public class ParameterScopeRecord
{

    private Parameter mParameter;
    private String mScope;
    private ParentParameter mParent;

    public ParameterScopeRecord(Parameter theParameter, String theScope, ParentParameter theParent)
    {
        mParameter = theParameter;
        mScope = theScope;
        mParent = theParent;
    }
    
    public Parameter getParameter()
    {
        return mParameter;
    }

    /**
     * Returns the scope string exactly as given to the constructor; no path is built or checked
     * here.
     */
    public String getScopePath()
    {
        return mScope;
    }

    public ParentParameter getParent()
    {
        return mParent;
    }

}
