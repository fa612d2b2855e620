/*
 * Gives the V5 coach a report specification with one query and one list, List1, and ranks the
 * visualizations that could replace that list. Rules and templates come from a folder on disk: the
 * rules manager built from it is passed to the coach, the input wraps the report with the
 * container name, and the output manager is built from the same input and set to English before
 * any query. Every variation is printed with its score, title and score descriptions, and then the
 * best one is resolved.
 */
package com.ibm.aurora.examples;

import com.ibm.aurora.v5viscoach.V5InputManager;
import com.ibm.aurora.v5viscoach.V5OutputManager;
import com.ibm.aurora.v5viscoach.V5RulesManager;
import com.ibm.aurora.v5viscoach.V5VisCoach;
import com.ibm.aurora.visCoach.core.IVariationsInitializationHandle;
import com.ibm.aurora.visCoach.core.output.variationMatchRec;

import java.io.File;
import java.util.Arrays;

/**
 * The V5 visCoach job: rank the visualizations that can replace a list in a report spec, and resolve the best one.
 */
public class V5VisCoachExample {
    /**
     * Query1 selects Product line without aggregation and Revenue and Quantity as totals, but
     * List1 shows only Product line and Revenue, so Quantity is in the query and not in the list.
     */
    static final String REPORT =
        "<report xmlns=\"http://developer.cognos.com/schemas/report/10.0/\">"
        + "<queries><query name=\"Query1\"><selection>"
        + "<dataItem name=\"Product line\" aggregate=\"none\"><expression>[Sales].[Product line]</expression></dataItem>"
        + "<dataItem name=\"Revenue\" aggregate=\"total\"><expression>[Sales].[Revenue]</expression></dataItem>"
        + "<dataItem name=\"Quantity\" aggregate=\"total\"><expression>[Sales].[Quantity]</expression></dataItem>"
        + "</selection></query></queries>"
        + "<layouts><layout><reportPages><page name=\"Page1\"><pageBody><contents>"
        + "<list name=\"List1\" refQuery=\"Query1\"><listColumns>"
        + "<listColumn><listColumnBody><contents><textItem><dataSource><dataItemValue refDataItem=\"Product line\"/></dataSource></textItem></contents></listColumnBody></listColumn>"
        + "<listColumn><listColumnBody><contents><textItem><dataSource><dataItemValue refDataItem=\"Revenue\"/></dataSource></textItem></contents></listColumnBody></listColumn>"
        + "</listColumns></list>"
        + "</contents></pageBody></page></reportPages></layout></layouts></report>";

    public static void main(String[] args) throws Exception {
        // the rules and templates ship in templates/viscoach at the repository root
        String root = new File("templates/viscoach").isDirectory() ? "templates/viscoach" : "../templates/viscoach";
        V5RulesManager rulesManager = V5VisCoach.createXPathRulesManager(root);
        V5VisCoach coach = new V5VisCoach(root, rulesManager);
        // The input takes a list of report specs, here holding one, and the name of the container
        // to replace.
        V5InputManager input = new V5InputManager(Arrays.asList(REPORT), "List1");
        IVariationsInitializationHandle handle = coach.initializeFromInput(input);
        // The output manager is built from the same input that initialized the handle.
        V5OutputManager output = new V5OutputManager(input);
        output.setLocale("en");

        System.out.println("Ranked variations for container List1:");
        for (variationMatchRec variation : coach.getAllVariations(handle, output, "en")) {
            // Template id and variation id are printed joined, followed by the resolved "title"
            // info parameter.
            System.out.println("  " + variation.score + " " + variation.templateId + variation.variationId + " "
                    + coach.resolveInfoParam(handle, output, variation.templateId, variation.variationId, "title", "en")
                    + " " + variation.scoreDescriptions);
        }
        System.out.println("Best resolved variation:");
        System.out.println(coach.getBestResolvedVariation(handle, output, "en"));
    }
}
