package com.ibm.aurora.rare;

import com.ibm.aurora.rare.core.inputs.InputScopeObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** An interface representing information about a classification entry. */
public interface IClassificationEntry extends Comparable<IClassificationEntry> {
    /** Returns the classification id. */
    String getClassificationId();
    /** Returns variation key. */
    String getVariationKey();
    /** Returns the name of the classification. */
    String getName();
    /** Returns classification score if applicable, null if not */
    Float getScore();
    /** Returns classification type. */
    String getType();
    /** Returns classification score descriptions if applicable, null if not */
    List<String> getScoreDescriptions();
    /** Returns classification attributes if applicable, null if not */
    Map<String, Set<String>> getAttributes();
    /** Returns classification bound scopes if applicable, null if not */
    List<InputScopeObject> getBoundScopes();
    /** Returns bindings if applicable, null if not */
    Map<String, List<InputScopeObject>> getBindings();
}
