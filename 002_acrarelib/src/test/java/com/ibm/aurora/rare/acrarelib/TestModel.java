/*
 * Builds the small model the coach tests run on. Each category is a node with a connected caption
 * attribute node that holds the data item and its stats. Each measure is a single node holding its
 * own data item. create wires Year to Month, and the helpers let a test add further categories or
 * measures to the same model.
 */
package com.ibm.aurora.rare.acrarelib;

import com.ibm.cognos.aurora.api.smd.kb.IConcept.EConceptClass;
import com.ibm.cognos.aurora.core.model.SimpleConcept;
import com.ibm.cognos.aurora.core.model.SimpleDataItem;
import com.ibm.cognos.aurora.core.model.SimpleModel;
import com.ibm.cognos.aurora.core.model.SimpleNode;
import com.ibm.cognos.aurora.core.model.SimpleStats;

/** A date hierarchy Year > Month, the categories Product line and Region, the measures Revenue and Quantity. */
final class TestModel {
    /**
     * One concept is shared by every caption attribute node in the model.
     */
    static final SimpleConcept CAPTION = new SimpleConcept("cCaption", EConceptClass.attribute);

    /**
     * The category node itself holds no data item; its values live on the ".caption" node
     * connected beneath it. Only the distinct count differs between categories, for example 4 for
     * Year and 12 for Month.
     */
    static SimpleNode category(SimpleModel model, String id, String label, SimpleConcept concept, long distinct) {
        SimpleNode category = model.add(new SimpleNode(id, label, EConceptClass.category, concept, 1f, null));
        SimpleDataItem item = new SimpleDataItem(label, "string", new SimpleStats(1000, 0, distinct, null, null));
        model.connect(category, model.add(new SimpleNode(id + ".caption", label, EConceptClass.attribute, CAPTION, 1f, item)), false);
        return category;
    }

    /**
     * The concept id is "c" plus the node id, with "cAmount" as its parent concept, and the
     * default aggregate is stored as a property. Measures get weight 0.9, while categories get 1.
     */
    static SimpleNode metric(SimpleModel model, String id, String aggregate, long distinct) {
        SimpleConcept concept = new SimpleConcept("c" + id, EConceptClass.metric, "cAmount").setProperty("defAggregate", aggregate);
        return model.add(new SimpleNode(id, id, EConceptClass.metric, concept, 0.9f,
                new SimpleDataItem(id, "decimal", new SimpleStats(1000, 0, distinct, "0", "1000"))));
    }

    static SimpleModel create() {
        SimpleModel model = new SimpleModel("sales");
        SimpleNode year = category(model, "Year", "Year", new SimpleConcept("cYear", EConceptClass.category, "cTemporal").setTemporal(true), 4);
        SimpleNode month = category(model, "Month", "Month", new SimpleConcept("cMonth", EConceptClass.category, "cTemporal").setTemporal(true), 12);
        // Year and Month are connected with the flag set to true, while every caption connection
        // passes false.
        model.connect(year, month, true);
        category(model, "ProductLine", "Product line", new SimpleConcept("cProduct", EConceptClass.category), 5);
        category(model, "Region", "Region", new SimpleConcept("cRegion", EConceptClass.category).setGeographic(true), 8);
        metric(model, "Revenue", "sum", 900);
        metric(model, "Quantity", "sum", 400);
        return model;
    }
}
