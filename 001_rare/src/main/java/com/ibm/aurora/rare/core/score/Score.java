package com.ibm.aurora.rare.core.score;

import java.util.ArrayList;
import java.util.List;

public class Score implements Cloneable {
    /**
     * Constructor
     */
    public Score() {
        mScore = 0;
    }
    
   /* (non-Javadoc)
    * @see java.lang.Object#clone()
    */
   @Override
   public Score clone() {
       Score newScore = new Score();
       newScore.addScore(this);
       return newScore;
   }

   /**
    * @return The accumulated numeric score as float
    */
   public float getScore() {
       return this.mScore;
   }

   /**
    * Adds the given score and its described score records to this score
    * @param score The score to add
    */
   public void addScore(final Score score) {
       this.mScore += score.mScore;
       if (null != score.mDescribedScores && !score.mDescribedScores.isEmpty()) {
           if (null == mDescribedScores) {
               this.mDescribedScores = new ArrayList<>();
           }
           this.mDescribedScores.addAll(score.mDescribedScores);
       }
   }
   
   public void addDescribedScore(final ScoreRecord scoreRec) {
       this.mScore += scoreRec.getScore();
       if (null != scoreRec.getScoreDescription()) {
           if (null == mDescribedScores) {
               this.mDescribedScores = new ArrayList<>();
           }
           this.mDescribedScores.add(scoreRec);
       }
   }

   public List<ScoreRecord> getDescribedScores() {
       return this.mDescribedScores;
   }

   private float                   mScore;
   private List<ScoreRecord>       mDescribedScores = null;
}
