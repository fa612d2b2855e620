/*
 * A value with a settable score, a unique key and an abstract flag.
 */
package com.ibm.aurora.rare.acrarelib.util;

public interface IScoredUniqueValue {
	public float getScore();
	public void setScore(final float newScore);
	public String getUniqueKey();
	public boolean isAbstract();
}
