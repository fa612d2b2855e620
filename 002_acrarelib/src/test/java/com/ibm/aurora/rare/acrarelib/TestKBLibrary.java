/*
 * Adds a classification read from the classpath under /kb. It declares neither rules nor parameter
 * factories, so the two getters that would supply them return null.
 */
package com.ibm.aurora.rare.acrarelib;

import com.ibm.aurora.rare.IClassificationStreamer;
import com.ibm.aurora.rare.IIndividualParameterFactory;
import com.ibm.aurora.rare.IRARELibrary;
import com.ibm.aurora.rare.core.classification.impl.ClassificationResourceStreamer;
import com.ibm.aurora.rare.core.rule.RulesLibrary;

import java.io.InputStream;
import java.util.Map;

/** A knowledge-base library a caller names in kbList: one more question. */
public class TestKBLibrary implements IRARELibrary {
    /**
     * The templates this classification uses are read from the /kb folder as xml files.
     */
    public IClassificationStreamer getClassificationStreamer() {
        return new ClassificationResourceStreamer("/kb/classification.kb.xml", "/kb", "xml");
    }
    /**
     * Returns null for both; the matching has flags report false for rules and parameter
     * factories.
     */
    public InputStream getRules() { return null; }
    public Map<String, IIndividualParameterFactory> getParameterFactories(RulesLibrary rulesLibrary) { return null; }
    public boolean hasClassification() { return true; }
    public boolean hasRules() { return false; }
    public boolean hasParameterFactories() { return false; }
}
