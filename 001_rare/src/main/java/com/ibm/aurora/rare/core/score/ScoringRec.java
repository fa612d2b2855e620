/*
 * Builds a report of a candidate's score: its final value plus the distinct descriptions of its
 * nonzero score records, in the records' sorted order. The no-argument constructor yields 0 and an
 * empty list, while the Score constructor copies the value and filters the records.
 */
package com.ibm.aurora.rare.core.score;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScoringRec {
    /**
     * Constructor for reporter object
     */
    public ScoringRec() {
        this.mDescriptions = new ArrayList<>();
        this.mScore = 0;
    }

    /**
     * (Copy) Constructor 
     * @param score The candidate's score object to report
     */
    public ScoringRec(final Score score) {
        // A null score leaves the score at 0 and no description list.
        if (null != score) {
            this.mDescriptions = new ArrayList<>();
            // get final score
            this.mScore = score.getScore();

            // get score descriptions
            final List<ScoreRecord> scoreRecords = score.getDescribedScores();
            if (null != score.getDescribedScores()) {
                // Sorts the returned list in place by ScoreRecord's natural ordering, which fixes
                // the order of the descriptions.
                Collections.sort(scoreRecords);
                for (ScoreRecord scoreRecord: scoreRecords) {
                    final float currentScore = scoreRecord.getScore();
                    // Records scoring NaN or 0.0 add no description.
                    if (! Float.isNaN(currentScore) && 0.0f != currentScore) {
                        final String scoreDescription = scoreRecord.getScoreDescription();
                        // Keeps only the first occurrence of a repeated description.
                        if (null != scoreDescription && 
                                ! this.mDescriptions.contains(scoreDescription)) {
                            this.mDescriptions.add(scoreDescription);
                        }
                    }
                }
            }
        }
    }

    /**
     * @return The candidate's score
     */
    public final float getScore() {
        return this.mScore;
    }
    
    /**
     * @return  The List of candidate's score descriptions
     */
    public final List<String> getScoreDescriptions() {
        return this.mDescriptions;
    }

    private float mScore;
    private List<String> mDescriptions;
};
