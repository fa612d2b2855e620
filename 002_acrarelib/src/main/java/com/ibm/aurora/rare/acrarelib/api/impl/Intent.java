/*
 * Models a named, scored intent whose identity is its name alone: equality and hashing both go
 * through getUniqueKey, which returns the name. Two intents with different scores, concepts or
 * abstract flags are equal when their names match. The score is the only field that can change
 * after construction.
 */
package com.ibm.aurora.rare.acrarelib.api.impl;

import com.ibm.aurora.rare.acrarelib.api.IIntent;

public class Intent implements IIntent
{
	private float mScore;
	private final String mName;
	private final boolean mAbstract;
	private final String mConcept;
	
	public Intent(float score, String name, String concept)
	{
		// Intents built with a concept are marked not abstract, while the next constructor leaves
		// the concept null.
		this(score, name, concept, false);
	}
	
	public Intent(float score, String name, boolean isAbstract)
	{
		this(score, name, null, isAbstract);
	}
	
	public Intent(float score, String name, String concept, boolean isAbstract)
	{
		super();
		mScore = score;
		mName = name;
		mAbstract = isAbstract;
		mConcept = concept;
	}
	
	public String getUniqueKey()
	{
		return getName();
	}
	
	public float getScore()
	{
		return mScore;
	}
	
	public void setScore(float score)
	{
		mScore = score;
	}

	public String getName()
	{
		return mName;
	}
	
	public String getConcept()
	{
		return mConcept;
	}
	
	public boolean isAbstract()
	{
		return mAbstract;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if((obj == null) || (!(obj instanceof Intent)))
		{
			return false;
		}
		Intent other = (Intent)obj;
		// A null name here throws NullPointerException, and hashCode does the same.
		return getUniqueKey().equals(other.getUniqueKey()); 
	}
	
	@Override
	public int hashCode() 
	{
		return getUniqueKey().hashCode();
	}
	
	@Override
	public String toString() 
	{
		return getName();
	}
}
