/*
 * Runs V5VisCoach on a report file and on container markup from template and rules directories
 * under ../templates/viscoach. init builds a fresh coach and output manager into fields, so each
 * test calls it before using them. The tests check the ranked variation titles and that the best
 * resolution replaces the list with a chart inside the whole report. They also cover a container
 * given as a separate input and a container name the report does not hold.
 */
package com.ibm.aurora.v5viscoach;

import static org.junit.Assert.*;

import com.ibm.aurora.visCoach.core.IVariationsInitializationHandle;
import com.ibm.aurora.visCoach.core.output.variationMatchRec;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class V5VisCoachTest {
    /**
     * Relative to the working directory; the rules manager is built from the same root.
     */
    private static final String ROOT = "../templates/viscoach";
    private V5VisCoach coach;
    private V5OutputManager output;

    private IVariationsInitializationHandle init(String containerName, String... inputs) throws Exception {
        coach = new V5VisCoach(ROOT, V5VisCoach.createXPathRulesManager(ROOT));
        // Every input string goes into one list, in order, together with the name of the container
        // to replace.
        V5InputManager input = new V5InputManager(Arrays.asList(inputs), containerName);
        output = new V5OutputManager(input);
        output.setLocale("en");
        return coach.initializeFromInput(input);
    }

    private static String report() throws Exception {
        return new String(Files.readAllBytes(Paths.get("src/test/resources/report.xml")), StandardCharsets.UTF_8);
    }

    @Test
    public void ranksVariationsAndReplacesTheContainer() throws Exception {
        IVariationsInitializationHandle h = init("List1", report());
        List<String> ranked = new ArrayList<String>();
        for (variationMatchRec v : coach.getAllVariations(h, output, "en")) {
            ranked.add(v.score + " " + coach.resolveInfoParam(h, output, v.templateId, v.variationId, "title", "en"));
        }
        // The scores fall from 2.0 to 0.5; the Product line bindings outrank the Year ones.
        assertEquals(Arrays.asList("2.0 Bar chart of Revenue by Product line", "2.0 Crosstab of Revenue by Product line",
                "1.5 Bar chart of Revenue by Year", "1.5 Crosstab of Revenue by Year", "0.5 List"), ranked);

        String best = coach.getBestResolvedVariation(h, output, "en");
        assertTrue(best, best.contains("<report xmlns=\"http://developer.cognos.com/schemas/report/10.0/\""));
        assertTrue(best, best.contains("<v2_combinationChart name=\"List1\" refQuery=\"Query1\"><v2_commonAxis>"));
        assertTrue(best, best.contains("<chartNodeMember refDataItem=\"Product line\"/>"));
        // The list is gone and no empty namespace declaration was added to the new elements.
        assertFalse(best, best.contains("<list ") || best.contains("xmlns=\"\""));
        assertTrue(best, best.contains("<queries>"));
    }

    @Test
    public void containerGivenAsSeparateInput() throws Exception {
        String container = "<list name=\"List1\" refQuery=\"Query1\" pageBreak=\"true\"><listColumns/></list>";
        IVariationsInitializationHandle h = init("List1", report(), container);
        String list = coach.resolveTemplate(h, output, "v5list.xml", "");
        // The expected text has pageBreak before refQuery, unlike the input, so the check depends
        // on the attribute order the serializer writes.
        assertTrue(list, list.contains("<list name=\"List1\" pageBreak=\"true\" refQuery=\"Query1\"><listColumns/></list>"));

        // a container the report does not hold: the report is given back as it is
        h = init("List2", report(), container.replace("List1", "List2"));
        String unchanged = coach.resolveTemplate(h, output, "v5list.xml", "");
        assertTrue(unchanged, unchanged.contains("<list name=\"List1\" refQuery=\"Query1\">") && !unchanged.contains("List2"));
    }

    @Test
    public void reportWithoutTheContainerMatchesNothing() throws Exception {
        IVariationsInitializationHandle h = init("Chart9", report());
        assertTrue(coach.getAllVariations(h, output, "en").isEmpty());
        // With no matches there is no best variation, and null is returned rather than an empty
        // string.
        assertNull(coach.getBestResolvedVariation(h, output, "en"));
    }
}
