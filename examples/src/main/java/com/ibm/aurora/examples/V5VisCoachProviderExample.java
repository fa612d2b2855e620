/*
 * Builds a small data model for the two columns of a report list and runs the same ranking job
 * through the basic and then the extended V5 provider. For each provider, run gets an engine,
 * wraps a new model, the report and the container name in one input, ranks the variations of the
 * "visualization" class type, and prints them with scores and descriptions. It then resolves the
 * top entry and the first entry named regionMap, if there is one, and prints only the page
 * contents of each resolved report.
 */
package com.ibm.aurora.examples;

import com.ibm.aurora.rare.IClassificationEntry;
import com.ibm.aurora.rare.IRARE;
import com.ibm.aurora.rare.IRAREProvider;
import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.vcv5lib.V5VisCoachExtendedProvider;
import com.ibm.aurora.rare.vcv5lib.V5VisCoachProvider;
import com.ibm.aurora.rare.vcv5lib.input.V5InputManager;
import com.ibm.aurora.rare.vcv5lib.output.V5OutputManager;
import com.ibm.cognos.aurora.api.smd.kb.IConcept.EConceptClass;
import com.ibm.cognos.aurora.core.model.SimpleConcept;
import com.ibm.cognos.aurora.core.model.SimpleDataItem;
import com.ibm.cognos.aurora.core.model.SimpleModel;
import com.ibm.cognos.aurora.core.model.SimpleNode;
import com.ibm.cognos.aurora.core.model.SimpleStats;

import java.util.List;

/**
 * The V5 visualization jobs: rank the visualizations that can replace a list in a report, resolve the best one and a map.
 */
public class V5VisCoachProviderExample {
    /**
     * The report holds only a layout: List1 refers to Query1 and shows City and Revenue, and no
     * query is declared in the report; the model built below is passed in alongside it.
     */
    static final String REPORT =
        "<report xmlns=\"http://developer.cognos.com/schemas/report/10.0/\"><layouts><layout><reportPages><page name=\"Page1\">"
        + "<pageBody><contents><list name=\"List1\" refQuery=\"Query1\"><listColumns>"
        + "<listColumn><listColumnBody><contents><textItem><dataSource><dataItemValue refDataItem=\"City\"/></dataSource></textItem></contents></listColumnBody></listColumn>"
        + "<listColumn><listColumnBody><contents><textItem><dataSource><dataItemValue refDataItem=\"Revenue\"/></dataSource></textItem></contents></listColumnBody></listColumn>"
        + "</listColumns></list></contents></pageBody></page></reportPages></layout></layouts></report>";

    private static final SimpleConcept CAPTION = new SimpleConcept("cCaption", EConceptClass.attribute);

    /**
     * The members set the column's distinct count, its numCategories and its values, so Region
     * with three provinces gets distinct count 3 and numCategories "3".
     */
    private static SimpleNode category(SimpleModel model, String label, SimpleConcept concept, String... members) {
        SimpleNode category = model.add(new SimpleNode(label, label, EConceptClass.category, concept, 1f, null));
        SimpleDataItem column = new SimpleDataItem(label, "string", new SimpleStats(100, 0, members.length, null, null))
                .setProperty("numCategories", Integer.toString(members.length)).setProperty("label", label).setValues(members);
        model.connect(category, model.add(new SimpleNode(label + ".caption", label, EConceptClass.attribute, CAPTION, 1f, column)), false);
        return category;
    }

    /** The list's data: Region (provinces) > City (places), Product line, and the measure Revenue. */
    static SimpleModel createModel() {
        SimpleModel model = new SimpleModel("List1");
        SimpleNode region = category(model, "Region", new SimpleConcept("cProvince", EConceptClass.category).setGeographic(true),
                "Ontario", "Quebec", "British Columbia");
        SimpleNode city = category(model, "City", new SimpleConcept("cCity", EConceptClass.category).setGeographic(true),
                "Toronto", "Ottawa", "Montreal", "Vancouver");
        // Region is connected over City, which makes cities the finer geographic level.
        model.connect(region, city, true);
        category(model, "Product line", new SimpleConcept("cProduct", EConceptClass.category), "Camping", "Golf", "Outdoor");
        // Revenue is flagged isMeasure on both its data item and its node, with numCategories "1".
        SimpleDataItem revenue = new SimpleDataItem("Revenue", "decimal", new SimpleStats(100, 0, 95, "0", "99999"))
                .setProperty("isMeasure", "true").setProperty("numCategories", "1");
        model.add(new SimpleNode("Revenue", "Revenue", EConceptClass.metric,
                new SimpleConcept("cRevenue", EConceptClass.metric).setProperty("defAggregate", "sum"), 0.9f, revenue)).setProperty("isMeasure", "true");
        return model;
    }

    /**
     * Returns the text between the first "<contents>" after "<pageBody>" and the last
     * "</contents>"; in REPORT the inner column contents close earlier, so the result is the whole
     * list element, from "<list name=\"List1\"" to "</list>".
     */
    private static String container(String report) {
        // The start is the tag's index plus its 10 characters, so the slice begins right after the
        // tag.
        int start = report.indexOf("<contents>", report.indexOf("<pageBody>")) + "<contents>".length();
        return report.substring(start, report.lastIndexOf("</contents>"));
    }

    private static void run(String title, IRAREProvider provider) throws Exception {
        IRARE rare = provider.getRARE();
        // Each run builds its own model and input, so the two providers share no input objects.
        V5InputManager input = new V5InputManager(createModel(), REPORT, "List1");
        IVariationsInitializationHandle handle = rare.initializeHandle(input, new V5OutputManager(input, "en"));
        // True ranks every variation and not just one per visualization.
        List<IClassificationEntry> ranked = rare.getRanked(handle, "visualization", null, null, true);
        System.out.println(title + ": " + ranked.size() + " ranked visualizations for container List1");
        IClassificationEntry map = null;
        for (IClassificationEntry entry : ranked) {
            System.out.println("  " + entry.getScore() + " " + entry.getName() + " " + entry.getVariationKey() + " " + entry.getScoreDescriptions());
            // Keeps only the first regionMap entry in ranked order.
            if (map == null && entry.getName().equals("regionMap")) {
                map = entry;
            }
        }
        // The entry at index 0 is taken as the best; an empty ranking would throw
        // IndexOutOfBoundsException.
        String best = rare.resolve(handle, ranked.get(0)).toString();
        System.out.println("Best, " + ranked.get(0).getName() + ": the report with " + container(best).trim());
        if (map != null) {
            System.out.println("Map, " + map.getName() + ": the report with " + container(rare.resolve(handle, map).toString()).trim());
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Report: " + REPORT);
        // The basic set runs first and the extended set second, each on its own engine.
        run("Basic set", new V5VisCoachProvider());
        run("Extended set", new V5VisCoachExtendedProvider());
    }
}
