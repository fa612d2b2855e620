/*
 * Builds the small sales model used by the associative-model tests and a provider that runs the
 * test classification and rules. category and metric each add one node to a model. A category also
 * gets a caption attribute node whose data item carries the category's statistics. create wires
 * Year over Month, adds Product, and adds the measures Revenue and Profit with the properties the
 * rules look for. Provider registers the parent's libraries first and then a library that reads
 * the test resources from the classpath.
 */
package com.ibm.aurora.rare.smdrules;

import com.ibm.aurora.rare.IClassificationStreamer;
import com.ibm.aurora.rare.IIndividualParameterFactory;
import com.ibm.aurora.rare.IRARELibrary;
import com.ibm.aurora.rare.core.classification.impl.ClassificationResourceStreamer;
import com.ibm.aurora.rare.core.rule.RulesLibrary;
import com.ibm.cognos.aurora.api.smd.kb.IConcept.EConceptClass;
import com.ibm.cognos.aurora.core.model.SimpleConcept;
import com.ibm.cognos.aurora.core.model.SimpleDataItem;
import com.ibm.cognos.aurora.core.model.SimpleModel;
import com.ibm.cognos.aurora.core.model.SimpleNode;
import com.ibm.cognos.aurora.core.model.SimpleStats;

import java.io.InputStream;
import java.util.Map;

/** A date hierarchy Year > Month, a Product category, and the measures Revenue and Profit (a calculation). */
final class TestModel {
    /**
     * One concept instance is shared by every caption node in every model this class builds.
     */
    static final SimpleConcept CAPTION = new SimpleConcept("cCaption", EConceptClass.attribute);

    static SimpleNode category(SimpleModel model, String id, SimpleConcept concept, long distinct) {
        // The label capitalizes the first letter of the id, for example "year" becomes "Year"; an
        // empty id would make substring throw. The category node itself carries no data item.
        SimpleNode category = model.add(new SimpleNode(id, id.substring(0, 1).toUpperCase() + id.substring(1), EConceptClass.category, concept, 1f, null));
        // distinct is the third statistics value; the jobs tests score and validate on it, for
        // example 20 for Product and 3 for Year.
        SimpleDataItem item = new SimpleDataItem(category.getLabel(), "string", new SimpleStats(100, 0, distinct, null, null));
        // The caption node's id is id + "Caption", for example "yearCaption", and it is connected
        // with false, unlike the Year-to-Month link.
        model.connect(category, model.add(new SimpleNode(id + "Caption", category.getLabel(), EConceptClass.attribute, CAPTION, 1f, item)), false);
        return category;
    }

    static SimpleNode metric(SimpleModel model, String id, float confidence, SimpleDataItem item) {
        // Each metric gets its own concept, "c" + id, with a sum default aggregate.
        SimpleConcept concept = new SimpleConcept("c" + id, EConceptClass.metric).setProperty("defAggregate", "sum");
        // The confidence is stored on the node; Revenue's 0.75 is the score of the plain job in
        // the jobs test.
        return model.add(new SimpleNode(id, id, EConceptClass.metric, concept, confidence, item));
    }

    static SimpleModel create() {
        SimpleModel model = new SimpleModel("sales");
        SimpleNode year = category(model, "year", new SimpleConcept("cYear", EConceptClass.category, "cTemporal").setTemporal(true), 3);
        SimpleNode month = category(model, "month", new SimpleConcept("cMonth", EConceptClass.category, "cTemporal").setTemporal(true), 12);
        // The true flag makes Month a part of Year, which lets minNumberInstances pass over Year,
        // with its 3 values, for Month, with its 12.
        model.connect(year, month, true);
        year.setProperty("unit", "years");
        // The unit property is what the trend caption shows as "months".
        month.setProperty("unit", "months");
        category(model, "product", new SimpleConcept("cProduct", EConceptClass.category), 20);
        metric(model, "Revenue", 0.75f, new SimpleDataItem("Revenue", "decimal", new SimpleStats(100, 0, 90, "1", "900")));
        // calcRef marks Profit as a calculation on Revenue; the data rule that excludes calcRef
        // drops Profit because of it.
        metric(model, "Profit", 1f, new SimpleDataItem("Profit", "decimal", new SimpleStats(100, 0, 80, "-5", "300")).setProperty("calcRef", "Revenue"));
        return model;
    }

    /** A caller's provider: the associative-model library, then a library with the test classification and rules. */
    public static class Provider extends AthenaRAREProvider {
        @Override
        protected void addLibraries() throws Exception {
            // The parent's libraries are added first, so the test library comes after the
            // associative-model library.
            super.addLibraries();
            addLibrary(new IRARELibrary() {
                public IClassificationStreamer getClassificationStreamer() {
                    // Classification, templates and rules are read as classpath resources under
                    // /smd.
                    return new ClassificationResourceStreamer("/smd/classification.xml", "/smd/templates", "xml");
                }
                public InputStream getRules() {
                    return getClass().getResourceAsStream("/smd/rules.xml");
                }
                public Map<String, IIndividualParameterFactory> getParameterFactories(RulesLibrary rulesLibrary) {
                    // No factories are supplied, which agrees with hasParameterFactories returning
                    // false.
                    return null;
                }
                public boolean hasClassification() { return true; }
                public boolean hasRules() { return true; }
                public boolean hasParameterFactories() { return false; }
            });
        }
    }
}
