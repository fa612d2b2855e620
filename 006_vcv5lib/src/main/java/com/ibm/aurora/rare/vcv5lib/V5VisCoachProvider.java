/*
 * Extends the inherited provider's set of rule libraries with the V5 visualization libraries,
 * registering them in a fixed order after the inherited ones.
 */
package com.ibm.aurora.rare.vcv5lib;

import com.ibm.aurora.rare.smdrules.AthenaRAREProvider;
import com.ibm.aurora.rare.vcrarelib.VCRARELib;

/**
 * Provider of the basic set of V5 visualizations.
 */
public class V5VisCoachProvider extends AthenaRAREProvider {
    protected void addLibraries() throws Exception {
        // Runs the parent's registration first, so its libraries come before the V5 ones added
        // below.
        super.addLibraries();
        addLibrary(new VCRARELib());
        addLibrary(new VCV5BaseVariationsLib());
        addLibrary(new VCV5BasicVariationsLib());
        addLibrary(new VCV5FieldsLib());
        addLibrary(new VCV5VisCoachLib());
        addLibrary(new VCV5BasicLib());
    }
}
