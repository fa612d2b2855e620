/*
 * Builds the rules manager and the coach with no extra rule or mapping files, registers the XPath
 * parameter types on the coach's parameter factory, and creates a handle from a small XML input
 * with two measures and one dimension. Every later query goes through that handle with the "en"
 * locale: template matches, ranked template groups, the variations of the first matched template
 * with their resolved output and title, the best resolved variation, and the variation groups of
 * "charts". Registration and the message file name are set up before the handle is created.
 */
package com.ibm.aurora.examples;

import com.ibm.aurora.visCoach.Coach;
import com.ibm.aurora.visCoach.VariationMatchRecFactory;
import com.ibm.aurora.visCoach.LocalizableOutputExtensions.LocalizableOutputManager;
import com.ibm.aurora.visCoach.core.IVariationsInitializationHandle;
import com.ibm.aurora.visCoach.core.TemplateGroupRec;
import com.ibm.aurora.visCoach.core.output.VariationGroupRec;
import com.ibm.aurora.visCoach.core.output.templateMatchRec;
import com.ibm.aurora.visCoach.core.output.variationMatchRec;
import com.ibm.aurora.visCoach.xPathParameters.XPathParameterRegistrationHandler;
import com.ibm.aurora.visCoach.xPathRulesExtensions.XPathRulesManager;

/**
 * The visCoach job: rank the templates that 008 ships for an XML data input and resolve their variations.
 */
public class CoachExample {
    public static void main(String[] args) throws Exception {
        // 008's base rules, mapping and templates load from its classpath; no extra files here
        XPathRulesManager rulesManager = new XPathRulesManager(new String[0], new String[0]);
        Coach coach = new Coach("templates", rulesManager, null);
        // Registers the rules manager's XPath parameter types on the coach's parameter factory
        // before any handle exists.
        new XPathParameterRegistrationHandler(rulesManager).register(coach.getParameterFactory());
        coach.setMessageFileName("visCoach");

        String input = "<data><measure name=\"Revenue\"/><measure name=\"Quantity\"/><dimension name=\"Year\"/></data>";
        IVariationsInitializationHandle handle = coach.initializeFromInput(input);
        // One English output manager serves every resolve call below.
        LocalizableOutputManager output = new LocalizableOutputManager();
        output.setLocale("en");
        VariationMatchRecFactory factory = new VariationMatchRecFactory();

        System.out.println("Input: " + input);
        System.out.println("Template matches:");
        for (templateMatchRec match : coach.getTemplateMatches(handle, "en")) {
            // Each match shows its template id, its score and the descriptions behind that score.
            System.out.println("  " + match.templateId + " score " + match.score + " " + match.scoreDescriptions);
        }
        System.out.println("Ranked groups:");
        for (TemplateGroupRec group : coach.getRankedTemplateGroups(handle, "en")) {
            System.out.println("  " + group.name + " " + group.properties.get("title") + ", best: " + group.bestMatchInGroup.templateId);
        }
        // Calls getTemplateMatches again and takes its first entry as the template to expand; an
        // empty list would throw IndexOutOfBoundsException.
        String best = coach.getTemplateMatches(handle, "en").get(0).templateId;
        System.out.println("Variations of " + best + ":");
        for (variationMatchRec variation : coach.getTemplateVariations(handle, output, best, factory, "en")) {
            // Each variation is resolved by template id and variation id, and its "title" info
            // parameter is resolved separately.
            System.out.println("  " + variation.variationId + " score " + variation.score + " -> "
                    + coach.resolveTemplate(handle, output, best, variation.variationId)
                    + " | title: " + coach.resolveInfoParam(handle, output, best, variation.variationId, "title", "en"));
        }
        System.out.println("Best resolved variation: " + coach.getBestResolvedVariation(handle, output, factory, "en"));
        System.out.println("Variations of group charts:");
        for (VariationGroupRec<variationMatchRec> group : coach.getVariationsFromGroup(handle, output, "charts", factory, "en")) {
            System.out.println("  " + group.name + " " + group.fields + " " + group.properties);
            for (variationMatchRec variation : group.variations) {
                // A variation is printed as its template id joined directly to its variation id,
                // followed by its field values.
                System.out.println("    " + variation.templateId + variation.variationId + " " + variation.fieldValues);
            }
        }
    }
}
