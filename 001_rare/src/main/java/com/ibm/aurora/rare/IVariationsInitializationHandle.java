package com.ibm.aurora.rare;

/** Represents an initialized RARE instance */
public interface IVariationsInitializationHandle {
    
    /** Get the input manager */
    IInputManager getInputManager();
    
    /** Get the output manager */
    IOutputManager getOutputManager();
    
    /** Stores a handle resource */
    <T> T setResource( Class<T> clz, T object );
    
    /** Retrieves an available resource */
    <T> T getResource( Class<T> clz );
    
    /** Cancels an initialization in progress */
    void cancel();
    
    /** Returns 'true' if the initialization has been canceled */
    boolean isCanceled();
}
