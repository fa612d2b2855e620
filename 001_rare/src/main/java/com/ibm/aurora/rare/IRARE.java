package com.ibm.aurora.rare;

import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.logging.LoggingManager;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The RARE API interface
 *
 */
public interface IRARE {
    /**
     * Initializes a RARE handle.
     * @param inputManager the input manager.
     * @param outputManager the output manager.
     * @return initialization or context handle that can then be used by the 'getRanked' and 'resolve' methods. 
     */
    IVariationsInitializationHandle initializeHandle(IInputManager inputManager, IOutputManager outputManager);
    
    /**
     * Initializes a RARE handle using the given logging manager.
     *  
     * @param inputManager        The input manager.
     * @param outputManager       The output manager.
     * @param loggingManager      The logging manager.
     * @return                    A handle for use in ranking and resolution.
     */
    IVariationsInitializationHandle initializeHandle(IInputManager inputManager, IOutputManager outputManager, LoggingManager loggingManager);
    
    /**
     * Get a ranked list of classification entries matching the given input. 
     * 
     * @param handle                    The handle from which to resolve this message.
     * @param text                      The text portion of the input, or <code>null</code>.
     * @param attributes                Text-based input attributes.  
     * @param intentDimensionNames      The names of the intent dimensions to require, or <code>null</code> for none.
     * @param ascending                 If <code>true</code>, return the entries sorted in ascending order, as opposed to the default descending order.
     * @return 
     *      A ranked list of classification entries that match the input.
     * @throws RAREException an exception occurred during classification.
     */
    List<IClassificationEntry> getRanked(IVariationsInitializationHandle handle, String text, Map<String,Set<String>> attributes, Set<String> intentDimensionNames, boolean ascending)
        throws RAREException;
   
    /**
     * Determines the best entry value for the given entry.
     * @param handle                    the models handle as previously initialized.
     * @param entry                     the entry to resolve.
     * @return                          the output content.
     * @throws RAREException an exception occurred during resolution.
     */
    StringBuilder resolve(IVariationsInitializationHandle handle, IClassificationEntry entry) throws RAREException;
    
    /**
     * Used to resolve an expression against an entry.
     * @param handle                    the models handle as previously initialized.
     * @param entry                     the entry to resolve.
     * @param expression                the expression to evaluate against the entry.
     * @return                          the output content.
     * @throws RAREException an exception occurred during resolution.
     */
    StringBuilder resolve(IVariationsInitializationHandle handle, IClassificationEntry entry, String expression) throws RAREException;
    
    /**
     * Deserialized a String into a classificationEntry object
     */
    IClassificationEntry deserializeCLassificationEntry( String in );
    
    /**
     * Serialize a classificationEntry Object into a String
     */
    String serializeCLassificationEntry( IClassificationEntry obj );
}
