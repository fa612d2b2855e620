package com.ibm.aurora.rare;

import com.ibm.aurora.rare.core.exception.RAREException;

public interface IOutputManager {
    /**
     * Resolves an output value. 
     * @param builder an optional existing builder to append to, or null to create a new one.
     * @return a new or existing builder with the appended output.
     */ 
    StringBuilder resolveOutput(StringBuilder builder, String outputValue) throws RAREException ;
    
    boolean canLocalize();
}
