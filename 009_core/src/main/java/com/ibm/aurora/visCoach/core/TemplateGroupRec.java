/*
 * Holds one ranked template group: a group name, its localized attribute map and the template
 * match chosen to stand for the group. The ITemplateGroupRec getters and toString return these
 * fields as they are.
 */
package com.ibm.aurora.visCoach.core;

import com.ibm.aurora.visCoach.core.output.templateMatchRec;

import java.util.Map;

public class TemplateGroupRec implements ITemplateGroupRec {

	public final String name;
	
	public final Map<String, String> properties;
	
	/**
	 * getRankedTemplateGroups fills this with the group's first match in the sorted match list, so
	 * it is the group's top-ranked template.
	 */
	public final templateMatchRec bestMatchInGroup;

	public TemplateGroupRec(String name, templateMatchRec bestMatchInGroup, Map<String, String> properties) {
		this.name = name;
		this.properties = properties;
		this.bestMatchInGroup = bestMatchInGroup;
	}

	/* (non-Javadoc)
	 * @see com.ibm.aurora.visCoach.core.ITemplateGroupRec#getName()
	 */
	@Override
	public String getName() {
		return this.name;
	}

	/* (non-Javadoc)
	 * @see com.ibm.aurora.visCoach.core.ITemplateGroupRec#getProperties()
	 */
	@Override
	public Map<String, String> getProperties() {
		return this.properties;
	}

	/* (non-Javadoc)
	 * @see com.ibm.aurora.visCoach.core.ITemplateGroupRec#getBestMatchInGroup()
	 */
	@Override
	public templateMatchRec getBestMatchInGroup() {
		return this.bestMatchInGroup;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
