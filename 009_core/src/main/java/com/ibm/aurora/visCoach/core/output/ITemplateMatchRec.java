/*
 * Read-only view of a template match: its id, score, score explanations and named properties.
 */
package com.ibm.aurora.visCoach.core.output;

import java.util.List;

public interface ITemplateMatchRec {
	public String getProperty(String propName);
	public String getTemplateId();
	public float getScore();
	public List<String> getScoreDescriptions();
}
