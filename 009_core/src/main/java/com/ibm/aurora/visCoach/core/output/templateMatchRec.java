/*
 * Holds one template's match result: its id, a float score, optional string properties and score
 * descriptions. compareTo sorts records by score, highest first.
 */
package com.ibm.aurora.visCoach.core.output;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class templateMatchRec implements Comparable<templateMatchRec>, ITemplateMatchRec {

	public templateMatchRec() {}
	
	public templateMatchRec(templateMatchRec matchRec)
	{
		templateId = matchRec.templateId;
		score = matchRec.score;
		// The copy gets its own properties map, so later setProperty calls on either record leave
		// the other alone; scoreDescriptions still points at the same list.
		_properties = matchRec._properties == null ? null : new HashMap<String, String>(matchRec._properties);
		scoreDescriptions = matchRec.scoreDescriptions;
	}

	/**
	 * With this.score 0.9 and o.score 0.5 the result is -1, so a sort puts the higher score first.
	 */
	public int compareTo(templateMatchRec o) {
		if (o.score > score)
			return 1;
		else if (o.score < score)
			return -1;
		else
			return 0;
	}
	
	public void setProperties(Map<String, String> properties) {
		_properties = properties;
	}
	
	public void setProperty(String name, String value) {
		// The map is created on first write, so getProperties returns null until a property is
		// set.
		if (_properties == null)
			_properties = new HashMap<String, String>();
		
		_properties.put(name, value);
	}
	
	public String getProperty(String propName)
	{
		if (_properties == null)
			return null;
		
		return _properties.get(propName);
	}
	
	public String getTemplateId() {
		return templateId;
	}
	
	public float getScore() {
		return score;
	}
	
	public Map<String, String> getProperties() {
		return _properties;
	}
	
	public List<String> getScoreDescriptions()
	{		
		return scoreDescriptions;
	}
	
	public String templateId = null;
	public float score = 0;
	private Map<String, String> _properties = null;
	public List<String> scoreDescriptions;
}
