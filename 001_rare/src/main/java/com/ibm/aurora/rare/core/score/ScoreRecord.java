/*
 * Holds one float score with an optional description; compareTo orders records from highest to
 * lowest score, and equals relies on compareTo, so records with equal scores count as equal
 * whatever their descriptions.
 */
package com.ibm.aurora.rare.core.score;

public class ScoreRecord implements Comparable<ScoreRecord> {

    public ScoreRecord(final float theScore, final String theScoreDescription) {
        this.mScore = theScore;
        this.mScoreDescription = theScoreDescription;
    }
    
    @Override
    public int compareTo(final ScoreRecord o) {
        // A larger other score returns 1, so sorting puts 5.0 before 2.0.
        if (o.mScore > this.mScore) {
            return 1;
        }
        if (o.mScore < this.mScore) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean equals(final Object o) {
        if (ScoreRecord.class.isInstance(o)) {
            return this.compareTo((ScoreRecord)o) == 0;
        }
        return false;
    }

    public final float getScore() {
        return this.mScore;
    }

    public final String getScoreDescription() {
        return this.mScoreDescription;
    }
    
    private float  mScore = 0;
    private String mScoreDescription = null;
}
