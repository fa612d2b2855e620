package com.ibm.aurora.visCoach.core.score;

import java.util.ArrayList;
import java.util.List;

/**
 * A score and the descriptions of what made it up.
 */
public class ScoreRec {
	public float score = 0.0f;
	public List<String> descriptions = new ArrayList<String>();

	void add(float value, String description) {
		score += value;
		if (description != null && value != 0.0f && !descriptions.contains(description)) {
			descriptions.add(description);
		}
	}
}
