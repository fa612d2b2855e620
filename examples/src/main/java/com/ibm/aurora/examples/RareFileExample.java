/*
 * Finds the RAVE classification, templates and rules on disk, builds a RARE engine from them with
 * RareFileProvider, and ranks every variation of the "visualization" class type for an empty
 * input. The first and the last ranked entries are resolved, the last with "default" as an extra
 * argument. The last entry is then serialized to a string, deserialized and resolved on a second,
 * new handle, so resolving does not need the handle that ranked it.
 */
package com.ibm.aurora.examples;

import com.ibm.aurora.rare.IClassificationEntry;
import com.ibm.aurora.rare.IRARE;
import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.RareFileProvider;
import com.ibm.aurora.rare.core.inputs.InputManager;
import com.ibm.aurora.rare.core.output.OutputManager;

import java.io.File;
import java.util.List;

/**
 * The RARE engine's own job: an engine over a classification file, a template folder and a rules file given by path.
 */
public class RareFileExample {
    public static void main(String[] args) throws Exception {
        // the RAVE library's classification and templates, read as plain files
        String base = new File("005_vcravelib").isDirectory() ? "" : "../";
        String dir = base + "005_vcravelib/src/main/resources/classification/";
        String rules = base + "004_vcrarelib/src/main/resources/classification/rules.xml";
        // The rules file is passed only when it exists; otherwise the provider gets null for it.
        IRARE rare = new RareFileProvider(dir + "classification.rave.xml", dir + "templates/",
                new File(rules).isFile() ? rules : null, null).getRARE();

        IVariationsInitializationHandle handle = rare.initializeHandle(new InputManager(), new OutputManager());
        List<IClassificationEntry> ranked = rare.getRanked(handle, "visualization", null, null, true);
        System.out.println("Ranked entries of class type 'visualization' (all variations):");
        for (IClassificationEntry entry : ranked) {
            System.out.println("  " + entry.getName() + " " + entry.getVariationKey() + " score " + entry.getScore() + " " + entry.getAttributes());
        }
        // Both lookups need at least one ranked entry; with exactly one, first and last are the
        // same entry.
        IClassificationEntry first = ranked.get(0);
        IClassificationEntry last = ranked.get(ranked.size() - 1);
        System.out.println("Resolved " + first.getName() + first.getVariationKey() + ": " + rare.resolve(handle, first));
        System.out.println("Resolved " + last.getName() + last.getVariationKey() + ": " + rare.resolve(handle, last, "default"));

        String serialized = rare.serializeCLassificationEntry(last);
        System.out.println("Serialized: " + serialized);
        IClassificationEntry restored = rare.deserializeCLassificationEntry(serialized);
        // A new handle over a new input and output, not the one that ranked the entry.
        IVariationsInitializationHandle fresh = rare.initializeHandle(new InputManager(), new OutputManager());
        System.out.println("Deserialized and resolved on a fresh handle: " + rare.resolve(fresh, restored));
    }
}
