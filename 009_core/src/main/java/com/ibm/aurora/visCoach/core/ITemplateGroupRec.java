package com.ibm.aurora.visCoach.core;

import com.ibm.aurora.visCoach.core.output.templateMatchRec;

import java.util.Map;

public interface ITemplateGroupRec {

	/**
	 * 
	 * @return group name
	 */
	String getName();

	/**
	 * This template group specific properties.
	 * 
	 * @return group properties
	 */
	Map<String, String> getProperties();

	templateMatchRec getBestMatchInGroup();

}
