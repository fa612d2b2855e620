package com.ibm.aurora.rare.core.template;

import com.ibm.aurora.rare.core.exception.RAREException;

import org.dom4j.Element;

/**
 * Template Source Parser Interface, use for generating XML template with loaded content
 *
 */
public interface ITemplateSourceParser {
    /**
     * @return The XML template's root element
     * @throws RAREException
     */
    public Element getTemplateRootElement() throws RAREException;
}
