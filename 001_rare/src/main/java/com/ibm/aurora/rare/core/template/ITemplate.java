package com.ibm.aurora.rare.core.template;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.core.parameter.ScopeParentParameter;

/**
 * Generate context-dependent a XML or JSON documents based on presets provided by XML template
 * and a set of parameters.
 * For simplicity, the JSON term is used here for content following JSON rules.
 */
public interface ITemplate {

    /**
     * Generate JSON text based on a list of parameters provided in a
     * ScopeParentParameter object (with nested parameter subscopes).
     * 
     * @param requestHandle
     *            A handle that contains an initialized ScopeParentParameter
     *            object which contains a root parameter subscope and parameters
     *            to be used when resolving the template
     * @param responseRoot
     *            An initialized ScopeParentParameter object in which scoped
     *            parameters can be set for processing the template
     * @return StringBuilder object that contains the produced JSON text
     * @throws RAREException
     */
    public StringBuilder resolveTemplate(IVariationsInitializationHandle requestHandle,
            ScopeParentParameter responseRoot) throws RAREException;
}
