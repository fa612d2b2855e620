/*
 * Holds one immutable classification result: an id, type, variation key, score, attributes and
 * scope bindings. It is either built in full or as a bare named entry with score 0. Instances sort
 * by score descending, then by name, and equals reuses that ordering, so two entries with equal
 * score and name are equal even if their ids differ. Bound scopes are kept per key and can be read
 * either as that map or flattened into one list.
 */
package com.ibm.aurora.rare.core;

import com.ibm.aurora.rare.IClassificationEntry;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClassificationEntry implements IClassificationEntry {
    private final String mType;
    private final String mClassificationId;
    private final String mVariationKey;
    private final Float mScore;
    private final Map<String,Set<String>> mAttributes;
    private final String mName;
    private final List<String> mScoreDescriptions;
    private final Map<String, List<InputScopeObject>> mBoundScopes;

    public ClassificationEntry(final String classificationId, final String type, final String variationKey, final Float score,
            final Map<String,Set<String>> attributes, final List<String> scoreDescriptions, final Map<String, List<InputScopeObject>> boundScopes) {
        mClassificationId = classificationId;
        mVariationKey = variationKey;
        mScore = score;
        mType = type;
        mAttributes = attributes;
        // The attributes map must hold a non-empty "name" set. Its first element, in the set's
        // iteration order, becomes the name, and a missing key or an empty set throws here.
        mName = attributes.get("name").iterator().next();
        mScoreDescriptions = scoreDescriptions;
        mBoundScopes = boundScopes;
    }

    /**
     * Builds a bare entry whose score is 0 and whose attributes, score descriptions and bindings
     * are all null.
     */
    public ClassificationEntry(final String classificationId, final String name, final String type, final String variationKey) {
        mClassificationId = classificationId;
        mVariationKey = variationKey;
        mScore = 0.0F;
        mType = type;
        mAttributes = null;
        mName = name;
        mScoreDescriptions = null;
        mBoundScopes = null;
    }
    
    @Override
	public String getClassificationId() {
        return mClassificationId;
    }
    
    @Override
	public String getVariationKey() {
        return mVariationKey;
    }
    
    @Override
	public Float getScore() {
        return mScore;
    }
    
    @Override
	public String getType() {
        return mType;
    }
    
    @Override
	public Map<String,Set<String>> getAttributes() {
        return mAttributes;
    }
    
    @Override
	public String getName() {
        return mName;
    }
    
    @Override
	public List<String> getScoreDescriptions() {
        return mScoreDescriptions;
    }
    
    @Override
	public List<InputScopeObject> getBoundScopes() {
        // Returns null rather than an empty list when no bindings were given.
        if (mBoundScopes == null) {
            return null;
        }
        // Builds a fresh list on each call by appending every key's scopes in the map's iteration
        // order, so adding to or removing from it leaves the stored map unchanged.
        List<InputScopeObject> boundScopeList = new ArrayList<InputScopeObject>();
        for (Map.Entry<String, List<InputScopeObject>> entry : mBoundScopes.entrySet()) {
        	boundScopeList.addAll(entry.getValue());
        }
        return boundScopeList;
    }
    
    @Override
	public Map<String, List<InputScopeObject>> getBindings() {
		return mBoundScopes;
	}
    
    @Override
    public boolean equals(Object entry) {
        // Entries of other IClassificationEntry types are never equal to this one.
        if (ClassificationEntry.class.isInstance(entry)) {
            return compareTo( (IClassificationEntry)entry) == 0;
        }
        return false;
    }
 
    //
    // ===== Implementation of Comparable =====
    //
    
    @Override
    public int compareTo(IClassificationEntry entry) {
        // Entries of any other implementation compare as 0, so they keep their relative order
        // under a stable sort.
        if ( ClassificationEntry.class.isInstance(entry) ) {
            return compareTo((ClassificationEntry)entry);
        }
        
        return 0; // Cannot compare, say equal
    }
    
    /**
     * Returns a negative value when this entry's score is higher, so a 0.8 entry sorts before a
     * 0.5 one. Equal scores fall back to name order, and both scores are unboxed, so neither may
     * be null.
     */
    public int compareTo(ClassificationEntry entry) {
        // Higher scores sort first
        if (entry.mScore > mScore) {
            return 1;
        }
        else if (entry.mScore < mScore) {
            return -1;
        }
        
        // Compare names
        return mName.compareTo(entry.getName());
    }
    
    @Override
    public String toString() {
        // Output the data in a JSON-like format
        StringBuffer buffer = new StringBuffer();
        // The "name" field shows the classification id, and the score prints with three decimals,
        // so 0.5 becomes "0.500".
        buffer.append("{\n")
            .append("\ttype: \"" + mType +"\",\n")
            .append("\tname=\"" + mClassificationId + "\",\n")
            .append("\tvariation=\"" + mVariationKey + "\",\n")
            .append("\tattributes=" + mAttributes + ",\n")
            .append("\tscore=\"" + String.format("%.3f",mScore) + "\",\n")
            .append("\tscoreDescriptions=" + mScoreDescriptions + "\n")
            .append("}");
        
        return buffer.toString();
    }
}
