/*
 * Base for parsers that each supply the root XML node of a template.
 */
package com.ibm.aurora.visCoach.core.visTemplate;

import org.w3c.dom.Node;

public abstract class VisTemplateSourceParser {
	public abstract Node getTemplateRootNode();
}
