package com.ibm.aurora.rare.acrarelib.api;

import com.ibm.cognos.aurora.api.model.INode;

import java.util.Set;

/**
 * Represents the current context for an analysis
 */
public interface IQuestionContext 
{
	public Set<INode> getSpecifiedNodes();
	public Set<IIntent> getSpecifiedIntents();
	
	public Set<INode> getNodesFromSearchContext();
	public Set<IIntent> getIntentsFromSearchContext();
	
	public Set<INode> getAllNodesInContext();
	public Set<IIntent> getAllIntentsInContext();
	
	public boolean isNodeInContext(INode node);
	
	public double getScore(INode node);
	public double getScore(IIntent intent);

	/**
	 * result should be between 0-1
	 * @param modelNode
	 * @return
	 */
	float getNodeContextConfidence(INode modelNode);
	
	/**
	 * returns any nodes that matched the searchContext directly (i.e. not via a co-occurrence)
	 * @return
	 */
	public Set<INode> getExactMatchNodes();
}
