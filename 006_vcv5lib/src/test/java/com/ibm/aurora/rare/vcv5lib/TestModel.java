/*
 * Builds models of a report container's data items for the report-visualization tests. category
 * adds a category node and a caption attribute whose data item carries the member count, the label
 * and any place names. measure adds a metric marked as a measure, and geographic makes a concept
 * flagged as geographic for the map tests. productRevenue is the model of the list in the test
 * report.
 */
package com.ibm.aurora.rare.vcv5lib;

import com.ibm.cognos.aurora.api.smd.kb.IConcept.EConceptClass;
import com.ibm.cognos.aurora.core.model.SimpleConcept;
import com.ibm.cognos.aurora.core.model.SimpleDataItem;
import com.ibm.cognos.aurora.core.model.SimpleModel;
import com.ibm.cognos.aurora.core.model.SimpleNode;
import com.ibm.cognos.aurora.core.model.SimpleStats;

/** Models of a report container's data items: categories with members, measures, places. */
final class TestModel {
    static final SimpleConcept CAPTION = new SimpleConcept("cCaption", EConceptClass.attribute);

    /**
     * members sets both the distinct count and the numCategories property; places may be empty and
     * become the item's values.
     */
    static SimpleNode category(SimpleModel model, String label, SimpleConcept concept, int members, String... places) {
        SimpleNode category = model.add(new SimpleNode(label, label, EConceptClass.category, concept, 1f, null));
        SimpleDataItem item = new SimpleDataItem(label, "string", new SimpleStats(100, 0, members, null, null))
                .setProperty("numCategories", Integer.toString(members)).setProperty("label", label).setValues(places);
        // The caption node's id is the label + ".caption", for example "Product line.caption".
        model.connect(category, model.add(new SimpleNode(label + ".caption", label, EConceptClass.attribute, CAPTION, 1f, item)), false);
        return category;
    }

    /**
     * numCategories is passed through as text; the tests give "1" for a plain measure and "2" for
     * a measure expression.
     */
    static SimpleNode measure(SimpleModel model, String label, String numCategories) {
        SimpleConcept concept = new SimpleConcept("c" + label, EConceptClass.metric).setProperty("defAggregate", "sum");
        SimpleDataItem item = new SimpleDataItem(label, "decimal", new SimpleStats(100, 0, 90, "0", "999"))
                .setProperty("isMeasure", "true").setProperty("numCategories", numCategories);
        // isMeasure is set on the node as well as on its data item, and every measure has
        // confidence 0.8.
        return model.add(new SimpleNode(label, label, EConceptClass.metric, concept, 0.8f, item)).setProperty("isMeasure", "true");
    }

    static SimpleConcept geographic(String name) {
        return new SimpleConcept(name, EConceptClass.category).setGeographic(true);
    }

    /** The list of the test report: Product line and Revenue. */
    static SimpleModel productRevenue() {
        SimpleModel model = new SimpleModel("List1");
        // Five members and one measure give the column, pie and list results of the basic test.
        category(model, "Product line", new SimpleConcept("cProduct", EConceptClass.category), 5);
        measure(model, "Revenue", "1");
        return model;
    }
}
