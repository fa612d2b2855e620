/*
 * Builds an in-memory model with a Year-to-Month hierarchy, two more categories and two summed
 * measures, stores it with a data source id in one parameter set, and asks two Answer Coach
 * implementations for questions about it. Each coach creates an analysis handle from those
 * parameters and the "en" locale, and its questions are read from that handle. After concept
 * metadata and a search text are added to the same parameters, a new QLS analysis is created so
 * that its questions are computed with them. Both coaches are terminated at the end.
 */
package com.ibm.aurora.examples;

import com.ibm.aurora.rare.acrarelib.ACQLSAPI;
import com.ibm.aurora.rare.acrarelib.ACV5API;
import com.ibm.aurora.rare.acrarelib.api.ACParameters;
import com.ibm.aurora.rare.acrarelib.api.IACQuestion;
import com.ibm.aurora.rare.acrarelib.api.IAnalysisHandle;
import com.ibm.aurora.rare.acrarelib.api.IAnswerCoach;
import com.ibm.aurora.rare.acrarelib.api.impl.Parameters;
import com.ibm.cognos.aurora.api.smd.kb.IConcept;
import com.ibm.cognos.aurora.api.smd.kb.IConcept.EConceptClass;
import com.ibm.cognos.aurora.core.model.SimpleConcept;
import com.ibm.cognos.aurora.core.model.SimpleDataItem;
import com.ibm.cognos.aurora.core.model.SimpleModel;
import com.ibm.cognos.aurora.core.model.SimpleNode;
import com.ibm.cognos.aurora.core.model.SimpleStats;
import com.ibm.cognos.smd.SmartMetadataImpl;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Answer Coach jobs: questions about a small data model, through the QLS and the V5 libraries, then steered by a search text.
 */
public class AnswerCoachExample {
    /**
     * One concept shared by the caption attribute node that category adds under every category.
     */
    private static final SimpleConcept CAPTION = new SimpleConcept("cCaption", EConceptClass.attribute);

    /**
     * The category node itself has no data item; the string column hangs on a child caption node,
     * and its stats take the distinct count passed in, 4 for Year and 12 for Month.
     */
    private static SimpleNode category(SimpleModel model, String label, SimpleConcept concept, long distinctValues) {
        SimpleNode category = model.add(new SimpleNode(label, label, EConceptClass.category, concept, 1f, null));
        SimpleDataItem column = new SimpleDataItem(label, "string", new SimpleStats(1000, 0, distinctValues, null, null));
        // The caption is connected with false, whereas createModel connects Year to Month with
        // true.
        model.connect(category, model.add(new SimpleNode(label + ".caption", label, EConceptClass.attribute, CAPTION, 1f, column)), false);
        return category;
    }

    private static void measure(SimpleModel model, String label, long distinctValues) {
        // Each measure gets its own concept, named "c" plus the label (cRevenue, cQuantity), with
        // sum as its default aggregate; the node weight is 0.9, against 1 for categories.
        SimpleConcept concept = new SimpleConcept("c" + label, EConceptClass.metric, "cAmount").setProperty("defAggregate", "sum");
        model.add(new SimpleNode(label, label, EConceptClass.metric, concept, 0.9f,
                new SimpleDataItem(label, "decimal", new SimpleStats(1000, 0, distinctValues, "0", "99999"))));
    }

    static SimpleModel createModel() {
        SimpleModel model = new SimpleModel("GO Sales");
        // Year and Month are marked temporal and Region geographic, which sets them apart from the
        // plain Product line category.
        SimpleNode year = category(model, "Year", new SimpleConcept("cYear", EConceptClass.category, "cTemporal").setTemporal(true), 4);
        SimpleNode month = category(model, "Month", new SimpleConcept("cMonth", EConceptClass.category, "cTemporal").setTemporal(true), 12);
        model.connect(year, month, true);
        category(model, "Product line", new SimpleConcept("cProduct", EConceptClass.category), 5);
        category(model, "Region", new SimpleConcept("cRegion", EConceptClass.category).setGeographic(true), 8);
        measure(model, "Revenue", 900);
        measure(model, "Quantity", 400);
        return model;
    }

    private static void print(IAnswerCoach coach, IAnalysisHandle handle, int count) throws Exception {
        // For each of up to count questions, prints the intent, caption and score, the dataSpec
        // template resolved by the question, and the question encoded into a new JSON object.
        for (IACQuestion question : coach.getQuestions(handle, count)) {
            JSONObject json = new JSONObject();
            question.encode(json);
            System.out.println("  [" + question.getIntent() + "] " + question.getCaption() + " (score " + question.getScore() + ")");
            System.out.println("     dataSpec: " + question.resolveTemplate(ACParameters.TEMPLATE_NAME_DATASPEC));
            System.out.println("     json: " + json);
        }
    }

    public static void main(String[] args) throws Exception {
        Parameters params = new Parameters();
        // At first the model and the data source id are the only values both coaches see.
        ACParameters.PARAMETER_MODEL.saveValue(params, createModel());
        ACParameters.PARAMETER_DATASOURCE_ID.saveValue(params, "GO Sales");

        IAnswerCoach qls = ACQLSAPI.getInstance(params);
        System.out.println("Intents: " + Arrays.toString(qls.getAllIntents()));
        IAnalysisHandle handle = qls.createNewAnalysis(params, "en");
        System.out.println("QLS questions:");
        print(qls, handle, 6);
        // Takes the id of the top question and fetches that question again by id from the same
        // handle; indexing element 0 needs at least one question to be returned.
        String id = qls.getQuestions(handle, 1)[0].getQuestionId();
        System.out.println("Question " + id + " fetched again: " + qls.getQuestion(handle, id).getCaption());

        // The V5 coach is built from the same params, so it works on the same model.
        IAnswerCoach v5 = ACV5API.getInstance(params);
        System.out.println("V5 questions:");
        print(v5, v5.createNewAnalysis(params, "en"), 3);

        List<IConcept> intentConcepts = new ArrayList<IConcept>();
        // Six nominal concepts, one per intent name, become the smart metadata the search text is
        // matched against.
        for (String name : new String[] { "cTrend", "cCompare", "cRank", "cPareto", "cBreakdown", "cCorrelate" }) {
            intentConcepts.add(new SimpleConcept(name, EConceptClass.nominal));
        }
        ACParameters.PARAMETER_SMD.saveValue(params, new SmartMetadataImpl(intentConcepts));
        ACParameters.PARAMETER_SEARCH_CONTEXT.saveValue(params, "compare revenue");
        System.out.println("QLS questions for the search text 'compare revenue':");
        // A new analysis is created here, after the metadata and the search context are saved,
        // instead of reusing the earlier handle.
        print(qls, qls.createNewAnalysis(params, "en"), 3);
        qls.terminate();
        v5.terminate();
    }
}
