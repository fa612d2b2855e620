package com.ibm.aurora.rare.core.parameter;

import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.logging.LoggingManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Exposes parameter graph copying functionality for convenience.
 */ 
public class ParameterGraphCopier {
    
    /**
     * Do not instantiate - class is intended to be accessed statically
     */
    protected ParameterGraphCopier() {
    }
    
    
    /**
     * Recursively create copies of a parameter (includes parameters hierarchy). In some cases, a shallow copy will be created, where computation intensive elements 
     * will not need to be copied but can be linked.
     * 
     * @param param The parameter to copy.
     * @return Parameter copy of a parameter including its hierarchy.
     * @throws ParameterCreationException If a parameter could not be copied
     */
    public static ParentParameter deepCopyParameter(ParentParameter param, LoggingManager loggingManager) throws ParameterCreationException {
        Map<Parameter, Parameter> copyMap = new HashMap<Parameter, Parameter>();
        return (ParentParameter) safeDeepCopyParameter(param, copyMap, loggingManager);
    }
    
    /** 
     * Deep copies a Parameter. In case of circular dependencies, returns the existing copy of the parameter
     * 
     * @param param Original parameter to copy
     * @param copyMap Map of copied parameters
     * @return Copy of the parameter
     * @throws ParameterCreationException If a parameter could not be copied
     */
    private static Parameter safeDeepCopyParameter(Parameter param, Map<Parameter, Parameter> copyMap, LoggingManager loggingManager) throws ParameterCreationException {

        //If copy of parameter already exists, return it
        if (!copyMap.containsKey(param)) {
                        
            Parameter copiedParameter = safeCopyParameter(param, copyMap, loggingManager);
            
            //If parameter has children, copy them
            if (ParentParameter.class.isInstance(param) && ((ParentParameter) param).hasChildren()) {
                
                //Copy children parameters
                for (Parameter childParam : ((ParentParameter) param).getParameters()) {
                    //Deep copy the child parameter 
                    ((ParentParameter) copiedParameter).addChildParameter(safeDeepCopyParameter(childParam, copyMap, loggingManager));
                }
            }
            
            return copiedParameter;
    
        } else {
            return copyMap.get(param);
        }
    }

    /**
     * Copies a parameter and adds it to the copy map
     * 
     * @param param Original parameter to copy
     * @param copyMap Map of copied parameters
     * @return Copy of the parameter
     * @throws ParameterCreationException If the parameter could not be copied
     */
    private static Parameter safeCopyParameter(Parameter param, Map<Parameter, Parameter> copyMap,  LoggingManager loggingManager) throws ParameterCreationException {

        Parameter copiedParameter = null;

        if (ParentParameter.class.isInstance(param)) {
            copiedParameter = ((ParentParameter)(param)).shallowCopy(true, loggingManager);
        } else {
            copiedParameter = param.copyImpl();
        }
        copyMap.put(param, copiedParameter);

        return copiedParameter;
    }

}
