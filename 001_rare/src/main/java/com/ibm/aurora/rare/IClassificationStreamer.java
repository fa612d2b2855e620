package com.ibm.aurora.rare;

import java.io.IOException;
import java.io.InputStream;

public interface IClassificationStreamer {
    /**
     * Retrieve the classification engine data.
     *
     * @return        The engine data.
     * @throws        IOException if a stream cannot be created.
     */
    InputStream getClassificationStream() throws IOException;
    
    /**
     * Retrieve the given template. 
     * 
     * @param templateName     The template name.
     * @return                 The template data.
     * @throws IOException     The template cannot be resolved.
     */
    InputStream getTemplateStream(String templateName) throws IOException;
}
