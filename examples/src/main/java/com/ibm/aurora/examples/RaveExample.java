/*
 * Subclasses RAREProvider so that it adds VCRAVELib, then builds an engine and a handle over an
 * empty input and output. It ranks the "visualization" class type twice: with false it prints each
 * entry with its shape attribute and resolved output, and with true it lists the variations and
 * keeps only those of ravePie.
 */
package com.ibm.aurora.examples;

import com.ibm.aurora.rare.IClassificationEntry;
import com.ibm.aurora.rare.IRARE;
import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.RAREProvider;
import com.ibm.aurora.rare.core.inputs.InputManager;
import com.ibm.aurora.rare.core.output.OutputManager;
import com.ibm.aurora.rare.vcravelib.VCRAVELib;

/**
 * The RAVE job: a caller's provider adds VCRAVELib, ranks the RAVE visualizations and resolves them.
 */
public class RaveExample {
    /** As RAREProvider's javadoc says: a caller subclasses it and adds its libraries. */
    public static class RaveProvider extends RAREProvider {
        @Override
        protected void addLibraries() throws Exception {
            // The override adds just VCRAVELib, from the provider's library hook.
            addLibrary(new VCRAVELib());
        }
    }

    public static void main(String[] args) throws Exception {
        IRARE rare = new RaveProvider().getRARE();
        IVariationsInitializationHandle handle = rare.initializeHandle(new InputManager(), new OutputManager());
        System.out.println("RAVE visualizations (best variation of each):");
        for (IClassificationEntry entry : rare.getRanked(handle, "visualization", null, null, false)) {
            System.out.println("  " + entry.getName() + " " + entry.getAttributes().get("shape") + " -> " + rare.resolve(handle, entry));
        }
        System.out.println("All variations of the pie:");
        for (IClassificationEntry entry : rare.getRanked(handle, "visualization", null, null, true)) {
            // Keeps only the pie's entries, printed by variation key.
            if (entry.getName().equals("ravePie")) {
                System.out.println("  " + entry.getVariationKey() + " -> " + rare.resolve(handle, entry));
            }
        }
    }
}
