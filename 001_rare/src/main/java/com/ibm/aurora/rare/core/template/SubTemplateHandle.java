/*
 * Holds a sub-template's parsed root together with the id of its template and its own name, all
 * fixed at construction.
 */
package com.ibm.aurora.rare.core.template;

/**
 * This class wraps sub template handles.
 */
public class SubTemplateHandle {
    public SubTemplateHandle(final String templateId,
                             final String subTemplateName,
                             final ParsedNode subTemplateRoot) {
        this.templateId = templateId;
        this.subTemplateName = subTemplateName;
        this.subTemplateRoot = subTemplateRoot;
    }

    public final String getName() {
        // Qualifies the name with its template id, so template "a" with sub-template "b" gives
        // "a:b".
        return this.templateId + ':' + this.subTemplateName;
    }

    public final String getId() {
        return this.templateId;
    }

    public final ParsedNode getRoot() {
        return this.subTemplateRoot;
    }

    private final String templateId;
    private final String subTemplateName;
    private final ParsedNode subTemplateRoot;
}
