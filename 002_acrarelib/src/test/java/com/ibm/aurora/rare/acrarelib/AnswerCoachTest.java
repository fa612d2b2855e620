/*
 * Exercises the answer coaches against the small model from TestModel. Each test puts a model and
 * a data source id into a Parameters object, gets a coach for it, opens an analysis for a locale,
 * and asks for a bounded number of questions. Questions are checked through their "intent:
 * caption" strings, scores, resolved data-spec and vis-hint templates, JSON encoding and bound
 * nodes. Further parameters steer the results: search text, concepts from smart metadata,
 * specified intents or nodes, an external classification path and extra knowledge-base libraries.
 */
package com.ibm.aurora.rare.acrarelib;

import static org.junit.Assert.*;

import com.ibm.aurora.rare.acrarelib.api.ACParameters;
import com.ibm.aurora.rare.acrarelib.api.IACQuestion;
import com.ibm.aurora.rare.acrarelib.api.IAnalysisHandle;
import com.ibm.aurora.rare.acrarelib.api.IAnswerCoach;
import com.ibm.aurora.rare.acrarelib.api.IIntent;
import com.ibm.aurora.rare.acrarelib.api.impl.Parameters;
import com.ibm.cognos.aurora.api.smd.kb.IConcept;
import com.ibm.cognos.aurora.api.smd.kb.IConcept.EConceptClass;
import com.ibm.cognos.aurora.core.model.SimpleConcept;
import com.ibm.cognos.aurora.core.model.SimpleModel;
import com.ibm.cognos.smd.SmartMetadataImpl;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AnswerCoachTest {
    /**
     * Every test starts from a new Parameters object holding only the model and a data source id.
     * That id reappears in the data specs the questions produce.
     */
    private static Parameters params(SimpleModel model) {
        Parameters params = new Parameters();
        ACParameters.PARAMETER_MODEL.saveValue(params, model);
        ACParameters.PARAMETER_DATASOURCE_ID.saveValue(params, "GO Sales");
        return params;
    }

    /**
     * Keeps the order of the questions array, so the lists can be compared by position.
     */
    private static List<String> captions(IACQuestion[] questions) {
        List<String> captions = new ArrayList<String>();
        for (IACQuestion q : questions) {
            captions.add(q.getIntent() + ": " + q.getCaption());
        }
        return captions;
    }

    @Test
    public void qlsCoachProposesQuestionsForTheModel() throws Exception {
        Parameters params = params(TestModel.create());
        IAnswerCoach coach = ACQLSAPI.getInstance(params);
        // The six intents come back in alphabetical order.
        assertEquals("[breakdown, compare, correlate, pareto, rank, trend]", Arrays.toString(coach.getAllIntents()));

        IAnalysisHandle h = coach.createNewAnalysis(params, "en");
        // 40 is the most questions returned for this analysis.
        IACQuestion[] questions = coach.getQuestions(h, 40);
        List<String> captions = captions(questions);
        // one of each intent in turn; compare and rank share their group's turn
        assertEquals("breakdown: Break down Quantity by Year and Product line", captions.get(0));
        assertTrue(captions.toString(), captions.contains("trend: How has Revenue changed over Month?"));
        assertTrue(captions.toString(), captions.contains("pareto: Which Month contribute most to Revenue?"));
        assertTrue(captions.toString(), captions.contains("compare: Compare Revenue and Quantity by Product line"));
        assertTrue(captions.toString(), captions.contains("correlate: How does Revenue relate to Quantity?"));
        // trend and pareto take Month, not Year; rank takes the fewest values first
        assertFalse(captions.toString(), captions.contains("trend: How has Revenue changed over Year?"));
        assertFalse(captions.toString(), captions.contains("pareto: Which Year contribute most to Revenue?"));

        IACQuestion rank = null;
        for (IACQuestion q : questions) {
            if (q.getCaption().equals("Top Year by Revenue")) rank = q;
        }
        // The rank question on Year and Revenue is expected to score exactly 5.
        assertEquals(5.0f, rank.getScore(), 0f);
        // The QLS data spec lists the category first and the measure second, each with its role.
        assertEquals("{\"dataSource\":\"GO Sales\",\"projections\":[{\"item\":\"Year\",\"role\":\"category\"},{\"item\":\"Revenue\",\"role\":\"measure\"}]}",
                rank.resolveTemplate(ACParameters.TEMPLATE_NAME_DATASPEC));
        assertEquals("bar", rank.resolveTemplate(ACParameters.TEMPLATE_NAME_VISHINT));
        // Looking a question up by its id on the same handle returns the same object, not a copy.
        assertSame(rank, coach.getQuestion(h, rank.getQuestionId()));

        JSONObject json = new JSONObject();
        // encode writes the score as the string "5.0" and groups the bound nodes by role: category
        // holds Year, and metric holds Revenue.
        rank.encode(json);
        assertEquals("Top Year by Revenue", json.get(IACQuestion.JSON_PROPERTY_CAPTION));
        assertEquals("rank", json.get(IACQuestion.JSON_PROPERTY_INTENT));
        assertEquals("5.0", json.get(IACQuestion.JSON_PROPERTY_SCORE));
        JSONObject nodes = (JSONObject) json.get(IACQuestion.JSON_PROPERTY_BOUNDNODES);
        assertEquals(Arrays.asList("Year"), nodes.get("category"));
        assertEquals(Arrays.asList("Revenue"), (JSONArray) nodes.get("metric"));

        // asking again on the same handle gives the same questions and scores
        IACQuestion[] again = coach.getQuestions(h, 40);
        // Both the captions and each score must match position by position; the caption is the
        // assertion message.
        assertEquals(captions, captions(again));
        for (int i = 0; i < questions.length; i++) {
            assertEquals(captions.get(i), questions[i].getScore(), again[i].getScore(), 0f);
        }
        // Ends the coach after the last question has been read.
        coach.terminate();
    }

    @Test
    public void v5CoachWritesReportSpecDataSpecs() throws Exception {
        Parameters params = params(TestModel.create());
        // The V5 coach, on the same model, returns only the first three questions in this order.
        IAnswerCoach coach = ACV5API.getInstance(params);
        IACQuestion[] questions = coach.getQuestions(coach.createNewAnalysis(params, "en"), 3);
        assertEquals(Arrays.asList("trend: How has Quantity changed over Month?", "rank: Top Year by Quantity", "trend: How has Revenue changed over Month?"),
                captions(questions));
        // The V5 data spec is a report query naming the trend's category and its measure, with the
        // measure totalled.
        assertEquals("<query name=\"Query1\"><source><model>GO Sales</model></source><selection>"
                + "<dataItem name=\"Month\"><expression>[Month]</expression></dataItem>"
                + "<dataItem name=\"Quantity\" aggregate=\"total\"><expression>[Quantity]</expression></dataItem></selection></query>",
                questions[0].resolveTemplate(ACParameters.TEMPLATE_NAME_DATASPEC));
    }

    @Test
    public void searchTextAndSpecifiedIntentsSteerTheQuestions() throws Exception {
        SimpleModel model = TestModel.create();
        Parameters params = params(model);
        IAnswerCoach coach = ACQLSAPI.getInstance(params);
        List<IConcept> intents = new ArrayList<IConcept>();
        // These concepts act as the intents the smart metadata knows, so only trend, compare, rank
        // and pareto are named.
        for (String name : new String[] { "cTrend", "cCompare", "cRank", "cPareto" }) {
            intents.add(new SimpleConcept(name, EConceptClass.nominal));
        }
        ACParameters.PARAMETER_SMD.saveValue(params, new SmartMetadataImpl(intents));
        ACParameters.PARAMETER_SEARCH_CONTEXT.saveValue(params, "how does quantity trend");
        IACQuestion[] questions = coach.getQuestions(coach.createNewAnalysis(params, "en"), 3);
        // the trend intent comes first; the searched node raises the score (+40), the other lowers it (-20)
        assertEquals("trend: How has Quantity changed over Month?", captions(questions).get(0));
        // Both expected scores fit the same base of -20: -20 + 40 gives 20 for Quantity, and -20 -
        // 20 gives -40 for Revenue.
        assertEquals(20.0f, questions[0].getScore(), 0f);
        assertEquals(Arrays.asList(model.findNode("Quantity")), questions[0].getBoundNodes().get("metric"));
        assertEquals("trend: How has Revenue changed over Month?", captions(questions).get(1));
        assertEquals(-40.0f, questions[1].getScore(), 0f);

        // specified intents bound the result, also beside a search text that names another intent
        String[][] intentAndSearch = { { "pareto", null }, { "pareto", "rank region" }, { null, "\"pareto\" rank region" }, { "rank", "compare region" } };
        // Each case starts from fresh parameters, so no intent or search text carries over. When
        // no intent is specified, the quoted "pareto" in the search text must decide the intent.
        for (String[] c : intentAndSearch) {
            params = params(model);
            ACParameters.PARAMETER_SMD.saveValue(params, new SmartMetadataImpl(intents));
            ACParameters.PARAMETER_SPECIFIED_INTENTS.saveValue(params, c[0] == null ? null : new String[] { c[0] });
            ACParameters.PARAMETER_SEARCH_CONTEXT.saveValue(params, c[1]);
            questions = coach.getQuestions(coach.createNewAnalysis(params, "en"), 10);
            // At least one question is required, so an empty result cannot pass the per-question
            // intent check.
            assertTrue(Arrays.toString(c), questions.length > 0);
            for (IACQuestion q : questions) {
                assertEquals(Arrays.toString(c), c[0] == null ? "pareto" : c[0], q.getIntent());
            }
        }

        // a specified node without search text raises the questions that bind it
        params = params(model);
        // Naming Region as a specified node, with no search text, must still leave questions
        // without Region, such as rank on Year and Quantity.
        ACParameters.PARAMETER_SPECIFIED_NODES.saveValue(params, new String[] { "Region" });
        List<String> byNode = captions(coach.getQuestions(coach.createNewAnalysis(params, "en"), 60));
        assertTrue(byNode.toString(), byNode.contains("rank: Top Year by Quantity"));
        // Only the first caption of each intent is checked for Region; an intent with no caption
        // in the list adds no assertion.
        for (String intent : new String[] { "breakdown", "compare", "pareto", "rank" }) {
            for (String caption : byNode) {
                if (caption.startsWith(intent)) {
                    assertTrue(caption, caption.contains("Region"));
                    break;
                }
            }
        }
    }

    @Test
    public void externalClassificationAndKnowledgeBaseLibraries() throws Exception {
        Parameters params = params(TestModel.create());
        // A classification path replaces the built-in questions: only the two rank questions from
        // that directory are expected.
        ACParameters.PARAMETER_CLASSIFICATION_PATH.saveValue(params, "src/test/resources/external/");
        IAnswerCoach coach = ACQLSAPI.getInstance(params);
        assertEquals(Arrays.asList("rank: Total Quantity", "rank: Total Revenue"),
                captions(coach.getQuestions(coach.createNewAnalysis(params, "en"), 5)));

        params = params(TestModel.create());
        // The library is named by its class name, and its question is added beside the built-in
        // ones, such as the Month trend.
        ACParameters.PARAMETER_KB_LIST.saveValue(params, new String[] { TestKBLibrary.class.getName() });
        coach = ACQLSAPI.getInstance(params);
        List<String> captions = captions(coach.getQuestions(coach.createNewAnalysis(params, "en"), 60));
        assertTrue(captions.toString(), captions.contains("breakdown: Count of Region"));
        assertTrue(captions.toString(), captions.contains("trend: How has Revenue changed over Month?"));
    }

    @Test
    public void rulesKeepQuestionsThatFitTheData() throws Exception {
        SimpleModel model = TestModel.create();
        // a row identifier (as many values as rows) and a measure averaged rather than summed
        TestModel.category(model, "OrderId", "Order", new SimpleConcept("cOrder", EConceptClass.category), 1000);
        // Price is averaged by default, while Revenue and Quantity are summed.
        TestModel.metric(model, "Price", "average", 50);
        Parameters params = params(model);
        IAnswerCoach coach = ACQLSAPI.getInstance(params);
        // 200 asks for every question the model allows, so the exclusions below are checked over
        // the full list.
        List<String> captions = captions(coach.getQuestions(coach.createNewAnalysis(params, "en"), 200));
        // Order may not appear in pareto or compare questions, and Price may not appear in pareto
        // or trend questions.
        for (String caption : captions) {
            if (caption.startsWith("pareto") || caption.startsWith("compare")) {
                assertFalse(caption, caption.contains("Order"));
            }
            if (caption.startsWith("pareto") || caption.startsWith("trend")) {
                assertFalse(caption, caption.contains("Price"));
            }
        }
        // Price and Revenue have different roll-ups: compared, they score lower than Revenue and Quantity
        assertTrue(captions.toString(), captions.contains("compare: Compare Revenue and Price by Product line"));
        // The same-roll-up pair must come earlier in the ranked list than the mixed pair.
        assertTrue(captions.toString(), captions.indexOf("compare: Compare Revenue and Quantity by Product line")
                < captions.indexOf("compare: Compare Revenue and Price by Product line"));
        // Averaged Price is still allowed in a rank question.
        assertTrue(captions.toString(), captions.contains("rank: Top Product line by Price"));
    }
}
