/*
 * Runs the test classification and rules over the sales model from TestModel through the RARE
 * engine and checks the ranked, resolved results. The helper rank builds a fresh engine for each
 * call, opens a handle from an input manager and a localized output manager, and turns each ranked
 * entry into one text line. The tests use it to check how parameters bind model nodes, how a
 * visible-node set narrows those bindings, and how message tokens are localized. Further tests
 * check scope-object equality and iteration, and how a Validate parameter is built.
 */
package com.ibm.aurora.rare.smdrules;

import static org.junit.Assert.*;

import com.ibm.aurora.rare.IClassificationEntry;
import com.ibm.aurora.rare.IRARE;
import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.OutputResolutionException;
import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.RulesLibrary;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelInputManager;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelScopeIterator;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;
import com.ibm.aurora.rare.smdrules.output.LocalizableOutputManager;
import com.ibm.aurora.rare.smdrules.parameters.Validate;
import com.ibm.cognos.aurora.api.model.INode;
import com.ibm.cognos.aurora.core.model.SimpleModel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class AssociativeModelJobsTest {
    /**
     * A new provider and engine are built on every call, so no state carries over between tests.
     * Lines go into a TreeSet, so the result is sorted as text rather than by score, and two
     * identical lines would merge into one. A null output means no output filter for getRanked and
     * the "default" output for resolve; otherwise only that one output is asked for and resolved.
     */
    private static String rank(AssociativeModelInputManager input, String locale, String output) throws Exception {
        IRARE rare = new TestModel.Provider().getRARE();
        IVariationsInitializationHandle h = rare.initializeHandle(input, new LocalizableOutputManager(locale, "smdtest"));
        TreeSet<String> lines = new TreeSet<String>();
        for (IClassificationEntry e : rare.getRanked(h, "vis", null, output == null ? null : java.util.Collections.singleton(output), true)) {
            // Each line is name, score, resolved text and score descriptions, for example "bar
            // 20.0 Profit by Product [Many distinct values]".
            lines.add(e.getName() + " " + e.getScore() + " " + rare.resolve(h, e, output == null ? "default" : output) + " " + e.getScoreDescriptions());
        }
        return String.join("\n", lines);
    }

    @Test
    public void parameterTypesBindModelNodesAndRunRules() throws Exception {
        // The expected lines are in string order, not score order: "bar 20.0" sorts before "bar
        // 3.0" because the character '2' sorts before '3'.
        assertEquals(String.join("\n",
                // data: categories and metrics among the roots; score rule "distinct" sums the bound category's distinct count
                "bar 20.0 Profit by Product [Many distinct values]",
                "bar 20.0 Revenue by Product [Many distinct values]",
                "bar 3.0 Profit by Year [Many distinct values]",
                "bar 3.0 Revenue by Year [Many distinct values]",
                // validate: at least 10 distinct values keeps Product and drops Year
                "detail 0.0 Detail of product []",
                // data rule with exclude="calcRef" drops Profit; concept confidence scores Revenue; condition false; fixedValue
                "plain 0.75 measure Revenue only []",
                // minNumberInstances=10: Year (3) is passed over for its part Month (12); property; condition true; fixed score
                "trend 3.0 Trend over Month (months, temporal) []"),
                rank(new AssociativeModelInputManager(TestModel.create()), "en", null));
    }

    @Test
    public void visibleNodesLimitBindings() throws Exception {
        SimpleModel model = TestModel.create();
        Set<INode> visible = new HashSet<INode>();
        // Only Year, Month and Revenue are visible, so Product and Profit cannot be bound.
        for (String id : new String[] { "year", "month", "Revenue" }) {
            visible.add(model.findNode(id));
        }
        String ranked = rank(new AssociativeModelInputManager(model, visible), "en", null);
        // With Product hidden, the only bar is Revenue by Year, scored 3.0 from Year's three
        // distinct values. It sorts first and is followed by the plain Revenue line.
        assertTrue(ranked, ranked.startsWith("bar 3.0 Revenue by Year [Many distinct values]\nplain 0.75"));
        // Detail is kept by validate only for Product, so it goes with Product.
        assertFalse(ranked, ranked.contains("Product") || ranked.contains("detail"));
    }

    @Test
    public void messageTokensAreLocalized() throws Exception {
        String english = rank(new AssociativeModelInputManager(TestModel.create()), "en", "caption");
        // The replace only builds the expected text "bar 20.0 Compare Revenue by Product": the
        // caption output adds the localized verb.
        assertTrue(english, english.contains("bar 20.0 Revenue by Product".replace("Revenue by Product", "Compare Revenue by Product")));
        String french = rank(new AssociativeModelInputManager(TestModel.create()), "fr", "caption");
        // In French only the message text changes, while the model labels Profit and Year stay as
        // they are.
        assertTrue(french, french.contains("bar 3.0 Comparer Profit par Year"));

        assertEquals("L'\u00e9volution de Revenue", new LocalizableOutputManager("fr", "smdtest")
            .localizeString("<text>MSG.trendOf.MSG</text><parameters><parameter>Revenue</parameter></parameters>"));
        LocalizableOutputManager output = new LocalizableOutputManager("en-us", "smdtest");
        // A known MSG. token is replaced and the "!" around it is kept. An unknown key loses only
        // its "MSG." prefix, and the "en-us" locale still resolves the English message.
        assertEquals("Many distinct values! unknown.key", output.localizeString("MSG.score.distinct.MSG! MSG.unknown.key"));
        // Input of only blanks gives an empty string.
        assertEquals("", output.localizeString(" "));
        try {
            // The bar caption takes two arguments, so a single parameter must raise
            // OutputResolutionException rather than leave a slot empty.
            output.localizeString("<text>MSG.bar.caption</text><parameters><parameter>only one</parameter></parameters>");
            fail("a message with two arguments given one");
        } catch (OutputResolutionException expected) {
        }
    }

    @Test
    public void scopeObjectsCompareAndIterateLikeTheirNodes() throws Exception {
        InputScopeList root = (InputScopeList) new AssociativeModelInputManager(TestModel.create()).getRootScope();
        AssociativeModelNodeScopeObject model = (AssociativeModelNodeScopeObject) root.getScope(AssociativeModelInputManager.INPUT_SCOPE_TYPE_MODEL);
        assertNull(model.getDefaultAttributeValue());
        // a bare model scope iterates the same nodes as the scope list that holds it
        int fromList = 0, fromNode = 0;
        for (AssociativeModelScopeIterator it = new AssociativeModelScopeIterator(root); it.hasNext(); it.next()) fromList++;
        for (AssociativeModelScopeIterator it = new AssociativeModelScopeIterator(model); it.hasNext(); it.next()) fromNode++;
        // Four is the number of nodes the iterator yields for this sales model.
        assertEquals(4, fromList);
        assertEquals(fromList, fromNode);
        // equal scope objects hash alike; a list holding more scopes is not equal, either way round
        assertTrue(new HashSet<InputScopeObject>(Collections.singleton(model)).contains(model.clone()));
        InputScopeList bigger = (InputScopeList) root.clone();
        bigger.putScope("other", model);
        // Both directions are checked, so an equals that only tests whether the other list's
        // scopes are contained would fail one of them.
        assertFalse(root.equals(bigger));
        assertFalse(bigger.equals(root));
    }

    @Test
    public void validateNamesAKnownRuleOrAValue() throws Exception {
        RulesLibrary rules = new RulesLibrary();
        // A fixed value needs no rule, so an empty RulesLibrary is enough here.
        assertTrue(new Validate("v", rules, Collections.singletonMap("value", "true")).toString().startsWith("Validate-"));
        try {
            // The library is empty, so any rule name is unknown and construction fails with
            // ParameterCreationException.
            new Validate("v", rules, Collections.singletonMap("rule", "unknown"));
            fail("a rule that is not in the library");
        } catch (ParameterCreationException expected) {
        }
    }
}
