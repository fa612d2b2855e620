/*
 * Runs the report-visualization providers on a model and a report and checks which visualizations
 * are ranked and what each one puts in place of the container. rank resolves every ranked entry
 * and keeps only the text inside the page body's contents element, keyed by name, variation key
 * and score. The tests vary the provider, the model's measures, edges and places, and the
 * container kind. They also cover report parts that are present or absent. The last test checks
 * that ExtractXMLNode keeps its configured properties across calls and that resolving fails when
 * the output's container is not in the report.
 */
package com.ibm.aurora.rare.vcv5lib;

import static org.junit.Assert.*;

import com.ibm.aurora.rare.IClassificationEntry;
import com.ibm.aurora.rare.IRARE;
import com.ibm.aurora.rare.IRAREProvider;
import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.OutputResolutionException;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.vcv5lib.input.V5InputManager;
import com.ibm.aurora.rare.vcv5lib.output.V5OutputManager;
import com.ibm.aurora.rare.vcv5lib.rules.ExtractXMLNode;
import com.ibm.cognos.aurora.api.smd.kb.IConcept.EConceptClass;
import com.ibm.cognos.aurora.core.model.SimpleConcept;
import com.ibm.cognos.aurora.core.model.SimpleModel;
import com.ibm.cognos.aurora.core.model.SimpleNode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class V5VisCoachProviderTest {
    /**
     * Every resolved result must still be a whole report element with this namespace, not the new
     * element alone.
     */
    private static final String REPORT_NS = "<report xmlns=\"http://developer.cognos.com/schemas/report/10.0/\">";

    static String report() throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // directory.
        return new String(Files.readAllBytes(Paths.get("src/test/resources/report.xml")), StandardCharsets.UTF_8);
    }

    /** name + variation key + score, to the element that replaced the container. */
    private static Map<String, String> rank(IRAREProvider provider, SimpleModel model, String report) throws Exception {
        return rank(provider, model, report, "List1");
    }

    /**
     * The LinkedHashMap keeps the ranking order, so keySet().toString() shows the ranking. A
     * second entry with the same key would replace the first.
     */
    private static Map<String, String> rank(IRAREProvider provider, SimpleModel model, String report, String container) throws Exception {
        IRARE rare = provider.getRARE();
        V5InputManager input = new V5InputManager(model, report, container);
        // The output manager is built over the same input manager, which is how it finds the
        // container to replace.
        IVariationsInitializationHandle h = rare.initializeHandle(input, new V5OutputManager(input, "en"));
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (IClassificationEntry e : rare.getRanked(h, "visualization", null, null, true)) {
            String resolved = rare.resolve(h, e).toString();
            assertTrue(resolved, resolved.contains(REPORT_NS));
            // The search starts at the page body, so the first contents element after it is taken;
            // the end is the last closing contents tag.
            int start = resolved.indexOf("<contents>", resolved.indexOf("<pageBody>")) + "<contents>".length();
            result.put(e.getName() + e.getVariationKey() + " " + e.getScore(), resolved.substring(start, resolved.lastIndexOf("</contents>")).trim());
        }
        return result;
    }

    @Test
    public void basicProviderRanksAndReplacesTheContainer() throws Exception {
        Map<String, String> ranked = rank(new V5VisCoachProvider(), TestModel.productRevenue(), report());
        // Two column variations at 2.8, then pie at 1.3, then the list at 1.0.
        assertEquals("[column(,,0) 2.8, column(,,1) 2.8, pie 1.3, list 1.0]", ranked.keySet().toString());
        // The (,,1) column variation is the horizontal one, with the category on the common axis
        // and Revenue on the bar.
        assertEquals("<v2_combinationChart name=\"List1\" refQuery=\"Query1\" orientation=\"horizontal\"><v2_commonAxis>"
                + "<chartNodeMember refDataItem=\"Product line\"/></v2_commonAxis><v2_bar><chartNodeMember refDataItem=\"Revenue\"/></v2_bar>"
                + "<v2_palette/></v2_combinationChart>", ranked.get("column(,,1) 2.8"));
        String list = ranked.get("list 1.0");
        // The list carries over the container's style and, at its end, gets a sort on the
        // category.
        assertTrue(list, list.startsWith("<list name=\"List1\" refQuery=\"Query1\"><style><CSS value=\"border-collapse:collapse\"/></style><listColumns>"));
        assertTrue(list, list.endsWith("</listColumns><sortList><sortItem refDataItem=\"Product line\"/></sortList></list>"));

        // a crosstab or a chart container: the same visualizations but the list, each replacing that container
        String crosstab = "<crosstab name=\"Orders crosstab\" refQuery=\"Query1\"><crosstabRows><crosstabNodeMember refDataItem=\"Product line\"/>"
                + "</crosstabRows><crosstabColumns/><defaultMeasure refDataItem=\"Revenue\"/></crosstab>";
        String chart = "<v2_combinationChart name=\"Orders chart\" refQuery=\"Query1\"><v2_commonAxis><chartNodeMember refDataItem=\"Product line\"/>"
                + "</v2_commonAxis></v2_combinationChart>";
        for (IRAREProvider provider : new IRAREProvider[] { new V5VisCoachProvider(), new V5VisCoachExtendedProvider() }) {
            // The third container has an apostrophe in its name, to check that such a name is
            // still found and kept.
            for (String container : new String[] { crosstab, chart, chart.replace("Orders chart", "Bob's chart") }) {
                // The name is cut out between `name="` (6 characters) and `" refQuery`; for the
                // crosstab this gives "Orders crosstab".
                String name = container.substring(container.indexOf("name=\"") + 6, container.indexOf("\" refQuery"));
                // (?s) lets the dot match newlines, and the greedy match replaces everything from
                // the first "<list " to the last "</list>".
                Map<String, String> other = rank(provider, TestModel.productRevenue(), report().replaceAll("(?s)<list .*</list>", container), name);
                // Both providers give the same three keys for these containers, and no list.
                assertEquals("[column(,,0) 2.8, column(,,1) 2.8, pie 1.3]", other.keySet().toString());
                for (String resolved : other.values()) {
                    assertTrue(resolved, resolved.contains(" name=\"" + name + "\" refQuery=\"Query1\""));
                }
            }
        }
    }

    @Test
    public void extendedProviderOffersMore() throws Exception {
        SimpleModel model = TestModel.productRevenue();
        TestModel.category(model, "Year", new SimpleConcept("cYear", EConceptClass.category), 4);
        // Year with 4 members and a second measure, Quantity, give two categories and two measures
        // to bind.
        TestModel.measure(model, "Quantity", "1");
        Map<String, String> ranked = rank(new V5VisCoachExtendedProvider(), model, report());
        // two measures: no pie; measures side by side; stacked columns, but never horizontal and percent
        assertFalse(ranked.toString(), ranked.toString().contains("pie"));
        // Key "measuresColumn(0.) 2.5" is the measures-side-by-side variation.
        assertTrue(ranked.toString(), ranked.containsKey("measuresColumn(0.) 2.5"));
        int stacked = 0;
        for (Map.Entry<String, String> e : ranked.entrySet()) {
            if (e.getKey().startsWith("stackedColumn")) {
                stacked++;
                // A stacked column may be horizontal or stacked to 100 percent, but not both at
                // once.
                assertFalse(e.getValue(), e.getValue().contains("horizontal") && e.getValue().contains("stacked100"));
            }
        }
        // 5 × 4 = 20: each of the five orientation/stacking pairs for each of the four bindings.
        assertEquals(5 * 4, stacked); // 5 orientation/stacking pairs, for 2 x 2 bindings of the categories and measures
        // The basic provider offers no stacked columns for the same model.
        assertFalse(rank(new V5VisCoachProvider(), model, report()).toString().contains("stackedColumn"));
    }

    @Test
    public void modelRulesDecideTheVisualizations() throws Exception {
        // a measure expression: no column and no pie
        SimpleModel model = new SimpleModel("List1");
        TestModel.category(model, "Product line", new SimpleConcept("cProduct", EConceptClass.category), 5);
        // Margin's numCategories of "2" is what marks it as a measure expression here; only the
        // list survives.
        TestModel.measure(model, "Margin", "2");
        assertEquals("[list 1.0]", rank(new V5VisCoachProvider(), model, report()).keySet().toString());

        // two edges: a crosstab
        model = TestModel.productRevenue();
        ((SimpleNode) model.findNode("Product line")).setProperty("isEdge", "true");
        // With isEdge on both categories the crosstab appears, with key "(0.,1.,)" and score 3.0.
        TestModel.category(model, "Year", new SimpleConcept("cYear", EConceptClass.category), 4).setProperty("isEdge", "true");
        Map<String, String> ranked = rank(new V5VisCoachProvider(), model, report());
        assertTrue(ranked.toString(), ranked.get("crosstab(0.,1.,) 3.0").startsWith("<crosstab name=\"List1\" refQuery=\"Query1\"><crosstabRows>"));

        // no measure at all: nothing
        model = new SimpleModel("List1");
        TestModel.category(model, "Product line", new SimpleConcept("cProduct", EConceptClass.category), 5);
        // Without a measure nothing matches, and the map is empty rather than holding a list.
        assertTrue(rank(new V5VisCoachProvider(), model, report()).isEmpty());
    }

    @Test
    public void mapsForPlacesPointsAndRegions() throws Exception {
        SimpleModel model = new SimpleModel("List1");
        SimpleNode region = TestModel.category(model, "Region", TestModel.geographic("cState"), 3, "California", "Texas", "Ontario");
        SimpleNode city = TestModel.category(model, "City", TestModel.geographic("cCity"), 4, "Toronto", "Ottawa", "Houston", "Miami");
        // The true flag makes City a part of Region, so both a point layer and a region layer can
        // be offered.
        model.connect(region, city, true);
        TestModel.measure(model, "Revenue", "1");
        Map<String, String> ranked = rank(new V5VisCoachProvider(), model, report());
        assertEquals("<mapChart name=\"List1\" refQuery=\"Query1\" map=\"NorthAmerica.cmf\"><pointLayer layer=\"Cities.TAB\" pointSize=\"12\">"
                + "<mapLocation refDataItem=\"City\"/><size refDataItem=\"Revenue\"/></pointLayer></mapChart>", ranked.get("pointMap 4.0"));
        assertEquals("<mapChart name=\"List1\" refQuery=\"Query1\" map=\"NorthAmerica.cmf\"><regionLayer layer=\"StatesProvinces.TAB\">"
                + "<mapLocation refDataItem=\"Region\"/><color refDataItem=\"Revenue\"/></regionLayer></mapChart>", ranked.get("regionMap 3.5"));

        // regions only: a region map on the world map, no point map
        model = new SimpleModel("List1");
        TestModel.category(model, "Country", TestModel.geographic("cCountry"), 3, "Canada", "France", "Japan");
        TestModel.measure(model, "Revenue", "1");
        ranked = rank(new V5VisCoachProvider(), model, report());
        assertFalse(ranked.toString(), ranked.containsKey("pointMap 4.0"));
        // Countries move the region map to the world map and layer.
        assertTrue(ranked.get("regionMap 3.5"), ranked.get("regionMap 3.5").contains("map=\"World.cmf\"><regionLayer layer=\"Countries.TAB\">"));

        // places that are on no map: no map at all
        model = new SimpleModel("List1");
        TestModel.category(model, "Store", TestModel.geographic("cStore"), 2, "Main street", "Harbour");
        TestModel.measure(model, "Revenue", "1");
        // The check covers the keys and the element text, so neither a pointMap nor a regionMap
        // entry may be present.
        assertFalse(rank(new V5VisCoachProvider(), model, report()).toString().contains("Map"));
    }

    @Test
    public void specPathsPresentAndAbsent() throws Exception {
        // no style in the container: the list keeps none
        String noStyle = report().replace("<style><CSS value=\"border:1px\"/></style>", "");
        String list = rank(new V5VisCoachProvider(), TestModel.productRevenue(), noStyle).get("list 1.0");
        // With the style removed from the container, listColumns follows the list's opening tag
        // directly.
        assertTrue(list, list.startsWith("<list name=\"List1\" refQuery=\"Query1\"><listColumns>"));

        // no columns: no list to build, the other visualizations are ranked
        String noColumns = report().replaceAll("(?s)<listColumns>.*</listColumns>", "");
        // Without listColumns no list can be built, and the other three keys remain in the same
        // order.
        assertEquals("[column(,,0) 2.8, column(,,1) 2.8, pie 1.3]", rank(new V5VisCoachProvider(), TestModel.productRevenue(), noColumns).keySet().toString());

        // a spec node rule configured optional: a call that asks for it to be required does not change the next call
        V5InputManager input = new V5InputManager(TestModel.productRevenue(), report(), "List1");
        List<InputScopeObject> inputs = Collections.singletonList(input.getRootScope());
        ExtractXMLNode rule = new ExtractXMLNode();
        // The rule's configured properties make the node optional.
        rule.setProperties(Collections.singletonMap("optional", "true"));
        Map<String, String> required = new HashMap<String, String>();
        required.put("nodeName", "nothing");
        required.put("optional", "false");
        try {
            // The call's own optional=false applies to this call only, so the missing node raises
            // RuleException.
            rule.apply(inputs, required, null);
            fail("a required node that is not there");
        } catch (RuleException expected) {
        }
        // Without optional in the call the configured value holds again, and the missing node
        // gives an empty string.
        assertEquals("", rule.apply(inputs, Collections.singletonMap("nodeName", "nothing"), null));

        // a container that is not in the report: resolving reports it
        IRARE rare = new V5VisCoachProvider().getRARE();
        V5InputManager elsewhere = new V5InputManager(TestModel.productRevenue(), report(), "List1");
        // Ranking uses the List1 input, so entries exist, but the output manager looks for a
        // container named "Nothing" in its own input.
        IVariationsInitializationHandle h = rare.initializeHandle(elsewhere, new V5OutputManager(new V5InputManager(TestModel.productRevenue(), report(), "Nothing"), "en"));
        try {
            // get(0) needs at least one ranked entry, and resolving that entry must raise
            // OutputResolutionException.
            rare.resolve(h, rare.getRanked(h, "visualization", null, null, false).get(0));
            fail("no container to replace");
        } catch (OutputResolutionException expected) {
        }
    }
}
