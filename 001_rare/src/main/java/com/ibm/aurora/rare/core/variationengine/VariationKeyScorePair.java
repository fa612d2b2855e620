package com.ibm.aurora.rare.core.variationengine;

import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.score.ScoringRec;

import java.util.List;
import java.util.Map;

/**
 * This class represents a pair (VariationKey, ScoringRec)
 *
 */
public class VariationKeyScorePair implements Comparable<VariationKeyScorePair>{
	/**
	 * Constructor
	 * @param theKey serialized variation key
	 * @param theScore score
	 * @param boundScopes the bound scopes map for the current variation
	 */
	public VariationKeyScorePair(StringBuilder theKey, ScoringRec theScore, Map<String, List<InputScopeObject>> boundScopes) {
		mKey = theKey;
		mScore = theScore;
		mBoundScopes=boundScopes;
	}

	/**
	 * @return key
	 */
	public final StringBuilder getKey() { return mKey; }
	/**
	 * @return score
	 */
	public final ScoringRec getScoreRec() { return mScore; }
	/**
	 * @return bound scopes map
	 */
	public final Map<String, List<InputScopeObject>> getBoundScopes() { return mBoundScopes; }
	
	/** Creates a descending sort over scores
	 * @param keyScorePair VariationKeyScorePair
	 * @return integer representing comparison result
	 */
	@Override
	public int compareTo(VariationKeyScorePair keyScorePair) {
		if (keyScorePair.getScoreRec().getScore() > getScoreRec().getScore())
			return 1;
		else if (keyScorePair.getScoreRec().getScore() < getScoreRec().getScore())
			return -1;
		else
			return 0;
	}

	private final StringBuilder mKey;
	private final ScoringRec mScore;
	private final Map<String, List<InputScopeObject>> mBoundScopes;
}
