/*
 * Checks the visualizations library on its own: a provider that registers only VCRAVELib ranks
 * every visualization on empty input and output managers. One test resolves each ranked entry to
 * its JSON spec and compares fixed positions in the sorted list. The other filters the ranking by
 * an attribute and reads the attributes of the single entry left.
 */
package com.ibm.aurora.rare.vcravelib;

import static org.junit.Assert.*;

import com.ibm.aurora.rare.IClassificationEntry;
import com.ibm.aurora.rare.IRARE;
import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.RAREProvider;
import com.ibm.aurora.rare.core.inputs.InputManager;
import com.ibm.aurora.rare.core.output.OutputManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class VCRAVELibTest {
    /** A caller's provider, as RAREProvider's javadoc describes. */
    public static class RaveProvider extends RAREProvider {
        @Override
        protected void addLibraries() throws Exception {
            // Only this one library is added, so every ranked entry comes from it.
            addLibrary(new VCRAVELib());
        }
    }

    @Test
    public void ranksAndResolvesRaveVisualizations() throws Exception {
        IRARE rare = new RaveProvider().getRARE();
        IVariationsInitializationHandle h = rare.initializeHandle(new InputManager(), new OutputManager());
        List<String> resolved = new ArrayList<String>();
        // No filter and no output set: every variation of every visualization is ranked.
        for (IClassificationEntry e : rare.getRanked(h, "visualization", null, null, true)) {
            // Name and variation key are joined with no space, for example "raveBar(0,0)",
            // followed by the resolved JSON.
            resolved.add(e.getName() + e.getVariationKey() + " " + rare.resolve(h, e));
        }
        // Sorting makes the indexes below depend on the text alone, not on the ranking order.
        Collections.sort(resolved);
        assertEquals(10, resolved.size());
        assertEquals("raveBar(0,0) {\"type\":\"interval\",\"coordinates\":{\"transpose\":false},\"stacking\":\"none\"}", resolved.get(0));
        assertEquals("raveBar(1,1) {\"type\":\"interval\",\"coordinates\":{\"transpose\":true},\"stacking\":\"stack\"}", resolved.get(3));
        assertEquals("raveLine(1,1) {\"type\":\"area\",\"interpolation\":\"spline\"}", resolved.get(7));
        assertEquals("ravePie(1) {\"type\":\"interval\",\"coordinates\":{\"polar\":true},\"innerRadius\":0.5}", resolved.get(9));
    }

    @Test
    public void attributesComeFromTheAbstractBaseAndFilterTheRanking() throws Exception {
        IRARE rare = new RaveProvider().getRARE();
        IVariationsInitializationHandle h = rare.initializeHandle(new InputManager(), new OutputManager());
        java.util.Map<String, java.util.Set<String>> filter = new java.util.HashMap<String, java.util.Set<String>>();
        // Only entries whose shape attribute contains "area" pass, which leaves the line
        // visualization.
        filter.put("shape", Collections.singleton("area"));
        List<IClassificationEntry> line = rare.getRanked(h, "visualization", filter, null, false);
        assertEquals(1, line.size());
        assertEquals("raveLine", line.get(0).getName());
        // Attribute values are sets, so a single value is compared as a singleton set.
        assertEquals(Collections.singleton("rave"), line.get(0).getAttributes().get("renderer"));
        assertEquals(Collections.singleton("trend"), line.get(0).getAttributes().get("family"));
    }
}
