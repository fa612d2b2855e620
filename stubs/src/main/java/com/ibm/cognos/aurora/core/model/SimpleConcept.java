/* Stand-in for the Cognos model (not served by any registry): a plain in-memory model a caller builds and hands in. */
package com.ibm.cognos.aurora.core.model;

import com.ibm.cognos.aurora.api.smd.kb.IConcept;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A knowledge-base concept: its name, class, is-a names, temporal/geographic flags and properties. */
public class SimpleConcept implements IConcept {
    private final String mName;
    private final EConceptClass mConceptClass;
    private final List<String> mIsAs;
    private final Map<String, String> mProperties = new LinkedHashMap<String, String>();
    private boolean mTemporal;
    private boolean mGeographic;

    public SimpleConcept(String name, EConceptClass conceptClass, String... isAs) {
        mName = name;
        mConceptClass = conceptClass;
        mIsAs = Arrays.asList(isAs);
    }

    public SimpleConcept setTemporal(boolean temporal) {
        mTemporal = temporal;
        return this;
    }

    public SimpleConcept setGeographic(boolean geographic) {
        mGeographic = geographic;
        return this;
    }

    public SimpleConcept setProperty(String name, String value) {
        mProperties.put(name, value);
        return this;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean is(String conceptName) {
        return mName.equals(conceptName);
    }

    /** True when the name is this concept's class or one of its is-a names. */
    @Override
    public boolean isA(String conceptName) {
        return mConceptClass.name().equals(conceptName) || mIsAs.contains(conceptName);
    }

    @Override
    public boolean isAttribute() {
        return mConceptClass == EConceptClass.attribute;
    }

    @Override
    public boolean isMetric() {
        return mConceptClass == EConceptClass.metric;
    }

    @Override
    public boolean isCategory() {
        return mConceptClass != EConceptClass.metric && mConceptClass != EConceptClass.attribute;
    }

    @Override
    public boolean isTemporal() {
        return mTemporal;
    }

    @Override
    public boolean isGeographic() {
        return mGeographic;
    }

    @Override
    public boolean instanceOf(EConceptClass conceptClass) {
        return mConceptClass == conceptClass;
    }

    @Override
    public List<String> getIsAs() {
        return mIsAs;
    }

    @Override
    public Iterable<String> getPropertyNames() {
        return mProperties.keySet();
    }

    @Override
    public String getProperty(String name) {
        return mProperties.get(name);
    }

    @Override
    public String toString() {
        return mName;
    }
}
