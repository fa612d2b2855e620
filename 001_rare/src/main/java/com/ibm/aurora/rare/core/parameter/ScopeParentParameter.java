package com.ibm.aurora.rare.core.parameter;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.parameter.interfaces.IScopeParameter;

/**
 * A scope parameter helps associate an input scope with this parent parameter.
 *
 */
public class ScopeParentParameter extends ParentParameter implements IScopeParameter {
    
    /**
     * Creates a parent parameter with a scope object
     *
     * @param name the name of this parent parameter
     */
    public ScopeParentParameter(String name) {
        super(name);
    }

    /**
     * Copying from a plain ParentParameter leaves the scope null, unresolved and not a tree root.
     */
    public ScopeParentParameter(ParentParameter fromParam) throws ParameterCreationException {
        super(fromParam);
    }

    public ScopeParentParameter(ScopeParentParameter fromParam) throws ParameterCreationException {
        // The cast selects the ParentParameter constructor, which copies the children. The scope
        // object reference is then shared with the source, not copied.
        this((ParentParameter)fromParam);
        this.mScope = fromParam.mScope;
        this.mIsResolved = fromParam.mIsResolved;
        this.mIsTreeRoot = fromParam.mIsTreeRoot;
    }

    public ScopeParentParameter(ParentParameter fromParam, boolean shallow) throws ParameterCreationException {
        super(fromParam, shallow);
    }

    public ScopeParentParameter(ScopeParentParameter fromParam, boolean shallow) throws ParameterCreationException {
        this((ParentParameter)fromParam, shallow);
        this.mScope = fromParam.mScope;
        this.mIsResolved = fromParam.mIsResolved;
        this.mIsTreeRoot = fromParam.mIsTreeRoot;
    }

    @Override
    protected Parameter copyImpl() throws ParameterCreationException {
        ScopeParentParameter newParam = new ScopeParentParameter(this);
        return newParam;
    }

    @Override
    protected ParentParameter copyImpl(boolean shallow) throws ParameterCreationException {
        // Returning this class keeps the class check in shallowCopy from throwing.
        ScopeParentParameter newParam = new ScopeParentParameter(this, shallow);
        return newParam;
    }

    /**
     * Resolves the scope parameter and updates it with the corresponding scope object
     *
     * @param initializationData the initialization handle
     * @param scope the InputScopeObject to associate
     */
    @Override
    public void resolve(IVariationsInitializationHandle initializationData, InputScopeObject scope) {
        // The parameter is marked resolved even when scope is null.
        mScope = scope;
        mIsResolved = true;
    }

    /**
     * Whether we've resolved this parameter or not
     */
    @Override
    public boolean isResolved() {
        return mIsResolved;
    }

    /**
     * Get the scope associated with this parameter
     *
     * @return the InputScopeObject associated
     */
    @Override
    public InputScopeObject getScope() {
        return mScope;
    }

    
    /**
     * Allows setting this ScopeParent as a brand new tree root
     */
    public void setTreeRoot(boolean isTreeRoot) {
        // Does not re-propagate paths. Existing children keep their old path until setPath is
        // called on this node.
        mIsTreeRoot = isTreeRoot;
    }
    
    /**
     * Override the getFullName method to ignore parent's tree name when this node is a tree root
     */
    @Override
    public String getFullName() {
        // A tree root reports a null full name, so children re-pathed under it receive a null
        // path.
        if(!mIsTreeRoot) {
            return super.getFullName(); 
        } else {
            return null;
        }
    }

    private InputScopeObject mScope;
    private boolean mIsResolved = false;    
    private boolean mIsTreeRoot = false;    

}
