package com.ibm.aurora.rare.core.parameter;

import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.logging.LoggingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper construct representing a parameter with child parameters
 *
 */
public class ParentParameter extends Parameter {

    public final static String TYPE = "parent";

    /**
     * Creates an instance of a ParentParameter
     *
     * @param name the name of the parent parameter
     */
    public ParentParameter(String name) {
        super(name);
    }

    public ParentParameter(String name, Map<String, String> attributes) {
        super(name, attributes);
    }

    /**
     * Creates a deep copy of this parameter and its descendants
     *
     * @param fromParam the source parameter
     * @throws ParameterCreationException
     */
    public ParentParameter(ParentParameter fromParam) throws ParameterCreationException {
        super(fromParam);
        // Copied before the children, because addChildParameter consults this flag and would
        // otherwise drop the source's duplicate-named children.
        mAllowDuplicates = fromParam.mAllowDuplicates;

        if (fromParam.mChildList != null) {
            // Children are copied with no logging manager, so failures below this level are not
            // logged here.
            copyChildrenFromParameter(fromParam, null);
        }
    }

    /**
     * Create a deep or shallow copy of this parameter and its descendants
     *
     * @param fromParam the source parameter
     * @param shallow   true for a shallow copy
     * @throws ParameterCreationException
     */
    public ParentParameter(ParentParameter fromParam, boolean shallow) throws ParameterCreationException {
        super(fromParam);
        mAllowDuplicates = fromParam.mAllowDuplicates;

        // A shallow copy, or a source that never had children, leaves both child collections null.
        if (!shallow && fromParam.mChildList != null) {
            copyChildrenFromParameter(fromParam, null);
        }
    }

    @Override
    protected Parameter copyImpl() throws ParameterCreationException {
        ParentParameter newParent = new ParentParameter(this);
        return newParent;
    }

    protected ParentParameter copyImpl(boolean shallow) throws ParameterCreationException {
        ParentParameter newParent = new ParentParameter(this, shallow);
        return newParent;
    }

    /**
     * Copies a parameter
     *
     * @param toCopy the parameter to copy
     * @param loggingManager the logging manager
     * @return a deep copy of the toCopy parameter
     * @throws ParameterCreationException
     */
    public static Parameter getCopyOfParameter(Parameter toCopy, LoggingManager loggingManager) throws ParameterCreationException {
        // Parent parameters take the shallowCopy(false) route so their whole subtree is copied.
        // Other parameters copy themselves through copyImpl.
        if (ParentParameter.class.isInstance(toCopy)) {
            return ((ParentParameter) toCopy).shallowCopy(false, loggingManager);
        } else {
            return toCopy.copyImpl();
        }
    }

    /**
     * Returns a deep or shallow copy of this parameter
     *
     * @param shallow true to return a shallow copy (no children)
     * @throws ParameterCreationException
     */
    public ParentParameter shallowCopy(boolean shallow) throws ParameterCreationException {
        return shallowCopy(shallow, null);
    }

    public ParentParameter shallowCopy(boolean shallow, LoggingManager loggingManager) throws ParameterCreationException {
        if (!shallow) {
            return ParameterGraphCopier.deepCopyParameter(this, loggingManager); //get the entire tree copied
        }
        // Dispatches to the subclass's copyImpl(boolean). A subclass that does not override it
        // yields a plain ParentParameter, which the class check below rejects with an exception.
        ParentParameter newParm = copyImpl(true);
        if (newParm != null && newParm.getClass() != this.getClass()) {
            StringBuffer msg = new StringBuffer();
            msg.append("Parameter ").append(getName()).append(" doesn't match the copy ");
            msg.append(newParm.getName());
            ParameterCreationException toThrow = new ParameterCreationException(msg.toString(), getName());
            if(loggingManager != null && loggingManager.canLog()) {
                loggingManager.getLogger().error("Parameter shallowcopy failed for parameter" + getName() + ", parameter class is " + this.getClass().getCanonicalName() + " and the copy's class is " + newParm.getClass().getCanonicalName() , toThrow);
            }
            throw toThrow;
        }
        return newParm;
    }

    //loggingManager is allowed to be null, in which case don't log.
    private void copyChildrenFromParameter(ParentParameter fromParam, LoggingManager loggingManager) throws ParameterCreationException {
        for (Parameter fromChild : fromParam.mChildList) {
            this.addChildParameter(ParentParameter.getCopyOfParameter(fromChild, loggingManager));
        }
    }

    /**
     * Adds a collection of children parameters of this ParentParameter.
     *
     * @param children the set of parameters to be added as children
     */
    public void addChildParameters(List<Parameter> children) {
        for (Parameter child : children) {
            addChildParameter(child);
        }
    }

    /**
     * Adds a specified child parameter to this ParentParameter
     *
     * @param childToAdd the parameter to be added as a child
     */
    final public void addChildParameter(Parameter childToAdd) {
        // Both collections are created together on the first add and are null until then, so they
        // are either both null or both set.
        if (mChildren == null) {
            mChildren = new HashMap<String, Parameter>();
            mChildList = new ArrayList<Parameter>();
        }
        // Only the first child with a given name goes into the map and gets this parent's path.
        // Later same-named children are appended to the list only when duplicates are allowed, and
        // are silently ignored otherwise.
        if (!mChildren.containsKey(childToAdd.getName())) {

            //we consult the allow duplicates flag rather than the type
            childToAdd.setPath(this.getFullName());

            mChildren.put(childToAdd.getName(), childToAdd);
            mChildList.add(childToAdd);
        } else if (mAllowDuplicates) {
            mChildList.add(childToAdd);
        }
    }

    /**
     * Retrieves a named child parameter from this ParentParameter if it exists
     *
     * @param childName the name of the child parameter to retrieve
     * @return the named child Parameter
     */
    public Parameter getChildParameter(String childName) {

        Parameter child = null;
        if (mChildren != null) {
            // With duplicates, this returns the first child added under that name.
            child = mChildren.get(childName);
        }
        return child;
    }

    /**
     * Retrieves a list of parameters which are children of this ParentParameter
     *
     * @return a list of this ParentParameter's children
     */
    public List<Parameter> getParameters() {
        // Returns the internal list itself, or null when no child was ever added or after
        // clearChildParameters.
        return mChildList;
    }

    /**
     * Clears the child parameters
     */
    final public void clearChildParameters() {
        // Nulled rather than emptied, so callers must handle null from getParameters. The next add
        // recreates both collections.
        mChildren = null;
        mChildList = null;
    }

    /**
     * Gets the number of children for this parent
     *
     * @return number of children
     */
    final public int getNumChildren() {
        List<Parameter> children = getParameters();
        return ((children != null) ? children.size() : 0);
    }

    /**
     * Whether this parent has any children or not
     *
     * @return whether the parent has children
     */
    final public boolean hasChildren() {
        return getNumChildren() > 0;
    }
    
    @Override
    public void setPath(String parentPath) {
        super.setPath(parentPath);
        // Children derive their path from this node's full name, so they are re-pathed every time
        // this path changes. Parent children recurse in turn, so the change cascades through the
        // subtree.
        setChildPaths();   
    }

    
    /**
     * Set the path to the child parameters of this parent parameter. This means
     * set the child's fullname to be the full name of this parent (and this method is called
     * whenever this parent's path is set).
     * 
     * Subclasses may override this method to change how paths are propagated to children.
     */
    protected void setChildPaths() {
        //the default behavior: we propagate our own "fullName" to children path.
        if(mChildList != null) {
            for (Parameter child : mChildList) {
                //scope children are not given our path
                if(!ScopeParentParameter.class.isInstance(child)) {
                    // Scope children still get a path once, when addChildParameter adds them. They
                    // are only skipped on later re-pathing.
                    child.setPath(getFullName());
                }
            }
        }
    }

    //convenience means to allow duplicate children without exposing the variable
    final protected void setAllowDuplicates(boolean allowDuplicates) {
        // Affects only later adds. Children already rejected as duplicates are not restored.
        this.mAllowDuplicates = allowDuplicates;
    }

    private Map<String, Parameter> mChildren = null; //this is a map by normal parameters (no duplicates)
    private List<Parameter> mChildList = null;
    private boolean mAllowDuplicates = false;
}
