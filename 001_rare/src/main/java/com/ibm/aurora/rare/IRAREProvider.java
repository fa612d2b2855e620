package com.ibm.aurora.rare;

import com.ibm.aurora.rare.logging.ILogger;

/**
 * Provides access to an instance of a RARE engine after some potentially complex initialization.
 *
 */
public interface IRAREProvider {
    /**
     * Returns an instance of the RARE engine.
     *
     * @return An instance of the RARE engine
     * @throws Exception any failure should throw an exception..
     */
    IRARE getRARE() throws Exception;
    
    /**
     * Returns an instance of the RARE engine.
     *
     * @param logger the logger to use.
     * @return An instance of the RARE engine
     * @throws Exception any failure should throw an exception..
     * */
    IRARE getRARE(ILogger logger) throws Exception;
}
