package com.ibm.aurora.rare.core.parameter;

import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.logging.LoggingManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Generic implementation of a parameter
 * 
 * 
 */
public abstract class Parameter {
    /**
     * Default user-friendly name of the parameter
     */
    private String mName;

    /**
     * Fully qualified name of the parameter used for mapping into configuration parameters
     */
    private String mFullName;

    /**
     * Map containing all the attributes defined for the parameter
     */
    private final Map<String, String> mAttributes;

    private Map<String, Set<String>> mClassificationAttributes;

    /**
     * Instantiate a Parameter
     * 
     * @param name
     *            Name of the parameter
     */
    public Parameter(String name) {
        this(name, null);
    }

    /**
     * Instantiate a Parameter
     * 
     * @param name
     *            Name of the parameter
     * @param attributes
     *            Set of Attributes
     */
    public Parameter(String name, Map<String, String> attributes) {
        mName = name;
        mFullName = name;
        mAttributes = (attributes != null) ? attributes : new HashMap<String, String>();
    }

    /**
     * Get the default parameter name
     * 
     * @return Parameter name
     */
    public String getName() {
        return mName;
    }

    /**
     * Get the parameter fully qualified name
     * 
     * @return Parameter fully qualified name
     */
    public String getFullName() {
        return mFullName;
    }

    /**
     * Set the default name of the parameter
     */
    protected void setName(String name) {
        mName = name;
    }

    /**
     * Set the fully qualified name of the parameter
     */
    protected void setFullName(String fullName) {
        mFullName = fullName;
    }

    /**
     * Set the parameter tree path, used for matching results to parameters
     * 
     * @param path
     *            Path to the parameter
     */
    public void setPath(String path) {
        mFullName = (path != null) ? path + "." + mName : mName;
    }

    /**
     * Copy a Parameter
     * 
     * @param parameter
     *            Parameter to be copied
     */
    public Parameter(Parameter parameter) {
        mName = parameter.mName;
        mFullName = parameter.mFullName;
        mAttributes = parameter.mAttributes;
        mClassificationAttributes = parameter.mClassificationAttributes;
    }

    /**
     * Validate the attributes of the parameter
     * 
     * @param attributes
     *            Attributes that define the parameter
     * @return True if the parameter and its key attributes matches the passed attributes
     */
    public boolean validateMatchesAttributes(Map<String, String> attributes) {
        return true;
    }

    /**
     * Get a set of attributes for the parameter
     */
    protected Map<String, String> getAttributes() {
        return mAttributes;
    }

    /**
     * Get a set of attributes for the parameter
     */
    protected String getAttribute(String name, Map<String, String> attributes) {
        if (attributes != null) {
            return attributes.get(name);
        }

        return null;
    }

    /**
     * Check if an attribute exists
     * 
     * @param name
     *            Name of the attribute
     * @param attributes
     *            Map of parameter attributes
     * @return True the attribute exists, false otherwise
     */
    protected boolean hasAttribute(String name, Map<String, String> attributes) {
        if (attributes != null) {
            return attributes.containsKey(name);
        }

        return false;
    }

    public void setAttribute(String name, String value) {
        mAttributes.put(name, value);
    }

    public String getAttribute(String name) {
        return mAttributes.get(name);
    }

    public void setClassificationAttribute(Map<String, Set<String>> attrs) {
        mClassificationAttributes = attrs;
    }

    public Map<String, Set<String>> getClassificationAttributes() {
        return mClassificationAttributes;
    }

    /**
     * Make a copy of a parameter.
     * 
     * This is a base class implementation. It will should be overridden by base classes. This method will verify that the copy is of the same class as the
     * original object and throw an error otherwise.
     * 
     */
    @Deprecated
    public Parameter copy() throws ParameterCreationException {
        return this.copy(new LoggingManager(null));
    }

    /**
     * Make a copy of a parameter.
     * 
     * This is a base class implementation. It will should be overridden by base classes. This method will verify that the copy is of the same class as the
     * original object and throw an error otherwise.
     * 
     */
    public Parameter copy(LoggingManager loggingManager) throws ParameterCreationException {
        
        Parameter copy = copyImpl();
        
        if (copy != null && copy.getClass() != this.getClass()) {
            StringBuffer  stringBuffer = new StringBuffer();
            stringBuffer.append("Parameter ").append(this.getName());
            stringBuffer.append(" doesn't match the copy ").append(copy.getName());
            ParameterCreationException createException = new ParameterCreationException(stringBuffer.toString(), this.getName());
            if (loggingManager.canLog()) {
                loggingManager.getLogger().error("Parameter copy failed for parameter" + 
                                 this.getName() + ", parameter class is " + 
                                 this.getClass().getCanonicalName() + " and the copy's class is " + copy.getClass().getCanonicalName(), 
                                 createException);
            }
            throw createException;
        }
        
        return copy;
    }

    /**
     * Log details of the variables used in resolving this parameter
     * 
     * @return Serialized string of used variables
     */
    public String logResolution() throws RAREException {
        return "";
    }

    /**
     * Make a copy of a parameter.
     * 
     * This is a base class implementation. It will should be overridden by base classes.
     * 
     */
    protected abstract Parameter copyImpl() throws ParameterCreationException;

}
