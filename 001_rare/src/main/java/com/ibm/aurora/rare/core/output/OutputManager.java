/*
 * Default output manager: passes the resolved template through untouched for any output name and
 * declines localization.
 */
package com.ibm.aurora.rare.core.output;

import com.ibm.aurora.rare.IOutputManager;
import com.ibm.aurora.rare.core.exception.OutputResolutionException;

/**
 * Generic implementation of the output manager
 * 
 * 
 */
public class OutputManager implements IOutputManager {
    public static final String OUTPUT_NAME_DEFAULT = "default";
    public static final String OUTPUT_NAME_ATTRIBUTE = "attribute";

    @Override
    public StringBuilder resolveOutput(StringBuilder resolvedTemplate, String outputName) throws OutputResolutionException {
        // Returns the very builder given, so caller edits affect both references.
        return resolvedTemplate;
    }

    @Override
    public boolean canLocalize() {
        return false;
    }
}
