/* Stand-in for the Cognos class of this name (not served by any registry): only the members this project calls. */
package com.ibm.cognos.aurora.api.smd.kb;

import java.util.List;

public interface IConcept {
    enum EConceptClass { metric, category, attribute, nominal }

    String getName();

    boolean is(String conceptName);

    boolean isA(String conceptName);

    boolean isAttribute();

    boolean isMetric();

    boolean isCategory();

    boolean isTemporal();

    boolean isGeographic();

    boolean instanceOf(EConceptClass conceptClass);

    List<String> getIsAs();

    Iterable<String> getPropertyNames();

    String getProperty(String name);
}
