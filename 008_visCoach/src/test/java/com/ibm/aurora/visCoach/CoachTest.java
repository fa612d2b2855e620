/*
 * Drives Coach with XPath rules over small XML data documents of measures and dimensions, with no
 * template directory. init builds a fresh coach, registers the XPath parameters in its factory and
 * then initializes from the data, in that order. describe flattens template and variation matches
 * into text lines for comparison. The tests cover template ranking and groups, variation listing
 * and resolution, rule-driven exclusion, message parameters, a rules manager with no mapping file,
 * and variation key enumeration.
 */
package com.ibm.aurora.visCoach;

import static org.junit.Assert.*;

import com.ibm.aurora.visCoach.LocalizableOutputExtensions.LocalizableOutputManager;
import com.ibm.aurora.visCoach.core.IVariationsInitializationHandle;
import com.ibm.aurora.visCoach.core.TemplateGroupRec;
import com.ibm.aurora.visCoach.core.output.VariationGroupRec;
import com.ibm.aurora.visCoach.core.output.templateMatchRec;
import com.ibm.aurora.visCoach.core.output.variationMatchRec;
import com.ibm.aurora.visCoach.core.parameter.VisMultiVariableParameter;
import com.ibm.aurora.visCoach.core.parameter.VisParentParameter;
import com.ibm.aurora.visCoach.core.parameter.VisVariableParameter;
import com.ibm.aurora.visCoach.core.variationengine.VariationsSerializationsEnumerator;
import com.ibm.aurora.visCoach.utils.Localizer;
import com.ibm.aurora.visCoach.xPathParameters.XPathParameterRegistrationHandler;
import com.ibm.aurora.visCoach.xPathRulesExtensions.XPathRulesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CoachTest {
    /**
     * Two measures and one dimension: enough for both the bar and the list templates.
     */
    private static final String DATA = "<data><measure name=\"Sales\"/><measure name=\"Profit\"/><dimension name=\"Year\"/></data>";

    private Coach coach;
    /**
     * JUnit creates a new test instance per test method, so this output manager is shared only
     * within one test, across its init calls.
     */
    private LocalizableOutputManager output = new LocalizableOutputManager();

    private IVariationsInitializationHandle init(String data) throws Exception {
        XPathRulesManager rulesManager = new XPathRulesManager(new String[0], new String[0]);
        coach = new Coach("target/no-templates", rulesManager, null);
        // Parameters must be registered in the factory before initializeFromInput, or the rules
        // would have no XPath parameters to bind.
        new XPathParameterRegistrationHandler(rulesManager).register(coach.getParameterFactory());
        coach.setMessageFileName("visCoach");
        output.setLocale("en");
        return coach.initializeFromInput(data);
    }

    private static List<String> describe(List<? extends templateMatchRec> matches) {
        List<String> result = new ArrayList<String>();
        for (templateMatchRec m : matches) {
            // A variation match gets its id appended, for example "bar.xml" + "(0,)"; a plain
            // template match gets nothing.
            String key = m instanceof variationMatchRec ? ((variationMatchRec) m).variationId : "";
            result.add(m.templateId + key + " " + m.score + " " + m.scoreDescriptions);
        }
        return result;
    }

    @Test
    public void ranksTemplatesAndResolvesVariations() throws Exception {
        IVariationsInitializationHandle h = init(DATA);
        // The list template scores 1.0 here with two measures and 0.5 below with one.
        assertEquals(Arrays.asList(
                "bar.xml 4.0 [The data has a dimension, The data has measures]",
                "list.xml 1.0 [The data has measures]"), describe(coach.getTemplateMatches(h, "en")));

        List<TemplateGroupRec> groups = coach.getRankedTemplateGroups(h, "en");
        assertEquals("charts", groups.get(0).name);
        assertEquals("Charts", groups.get(0).properties.get("title"));
        // The second group's best match is the list template, which ranked below the bar template.
        assertEquals("list.xml", groups.get(1).bestMatchInGroup.templateId);

        List<variationMatchRec> variations = coach.getTemplateVariations(h, output, "bar.xml", new VariationMatchRecFactory(), "en");
        assertEquals(Arrays.asList(
                "bar.xml(0,) 1.0 [The data has a dimension, The data has measures, Measures listed first come first]",
                "bar.xml(1,) 0.5 [The data has a dimension, The data has measures, Measures listed first come first]"), describe(variations));
        assertEquals("Bar chart of Profit by Year", coach.resolveTemplate(h, output, "bar.xml", "(1,)"));
        assertEquals("Bar chart of Profit by Year", coach.resolveInfoParam(h, output, "bar.xml", "(1,)", "title", "en"));
        assertEquals(Arrays.asList("Profit", "Year"), coach.resolveInfoArrayParam(h, output, "bar.xml", "(1,)", "uiInfoValues", "en"));
        // Three variations across all templates, for this data.
        assertEquals(3, coach.getAllVariations(h, output, new VariationMatchRecFactory(), "en").size());
        // The best is the highest-scoring variation, (0,) with Sales.
        assertEquals("Bar chart of Sales by Year", coach.getBestResolvedVariation(h, output, new VariationMatchRecFactory(), "en"));

        List<VariationGroupRec<variationMatchRec>> charts = coach.getVariationsFromGroup(h, output, "charts", new VariationMatchRecFactory(), "en");
        assertEquals(1, charts.size());
        assertEquals("Bar charts", charts.get(0).name);
        // The group's fields are listed in the order Measure, Dimension, and each variation's
        // field values follow that order.
        assertEquals(Arrays.asList("Measure", "Dimension"), charts.get(0).fields);
        assertEquals("bar.png", charts.get(0).properties.get("icon"));
        assertEquals(Arrays.asList("Sales", "Year"), charts.get(0).variations.get(0).fieldValues);
    }

    @Test
    public void rulesDecideWhichTemplatesAndVariationsMatch() throws Exception {
        // the bar template requires a dimension
        IVariationsInitializationHandle h = init("<data><measure name=\"Sales\"/></data>");
        assertEquals(Arrays.asList("list.xml 0.5 [The data has measures]"), describe(coach.getTemplateMatches(h, "en")));
        assertEquals("List of 1 measures", coach.getBestResolvedVariation(h, output, new VariationMatchRecFactory(), "en"));

        // four measures: the bar template matches, but its variations fail validateVariation
        h = init("<data><measure name=\"a\"/><measure name=\"b\"/><measure name=\"c\"/><measure name=\"d\"/><dimension name=\"x\"/></data>");
        assertEquals("bar.xml", coach.getTemplateMatches(h, "en").get(0).templateId);
        assertTrue(coach.getTemplateVariations(h, output, "bar.xml", new VariationMatchRecFactory(), "en").isEmpty());

        // nothing required holds: no template, no resolved variation
        h = init("<data><dimension name=\"x\"/></data>");
        // Neither template's requirements hold, so there is no match and the best resolution is
        // null.
        assertTrue(coach.getTemplateMatches(h, "en").isEmpty());
        assertNull(coach.getBestResolvedVariation(h, output, new VariationMatchRecFactory(), "en"));
    }

    @Test
    public void messagesRulesAndVariationKeysReadTheirWholeInput() throws Exception {
        init(DATA);
        // a message parameter holding a comma stays one parameter
        assertEquals("Bar chart of Sales, net by Year", new Localizer("en").localize("MSG.BAR_TITLE(\"Sales, net\",\"Year\")"));
        // a rules file without a mapping file
        assertFalse(new XPathRulesManager("src/main/resources/rules/rules.xml", null).getTemplateIds().isEmpty());
        // a variable parameter as the root of the keys, and a multi-variation with nothing chosen read past its terminator
        VisVariableParameter root = new VisVariableParameter("v");
        root.addVariation(new VisParentParameter("a"));
        root.addVariation(new VisParentParameter("b"));
        assertEquals(Arrays.asList("0", "1"), VariationsSerializationsEnumerator.getVariationKeys(root));
        // The result 1 is the position just after the single "." read from position 0.
        assertEquals(1, new VisMultiVariableParameter("m").deserializeVariationChoices(".", 0));
    }
}
