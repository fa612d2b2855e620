/*
 * Sets up an input manager over an associative model: it gathers the model's category and metric
 * nodes, minus specially treated concepts, counts each kind and sorts them by distinct-value
 * count. It then forms the root node set with the question context's nodes first, followed by the
 * model's root nodes, and answers each IQuestionContext query by passing it to that context.
 */
package com.ibm.aurora.rare.acrarelib.input;

import com.ibm.aurora.rare.acrarelib.api.IIntent;
import com.ibm.aurora.rare.acrarelib.api.IQuestionContext;
import com.ibm.aurora.rare.logging.ELogLevel;
import com.ibm.aurora.rare.logging.ILogger;
import com.ibm.aurora.rare.logging.LoggingManager;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelInputManager;
import com.ibm.aurora.rare.smdrules.utils.SmdHelper;
import com.ibm.cognos.aurora.api.model.IAssociativeModel;
import com.ibm.cognos.aurora.api.model.INode;
import com.ibm.cognos.aurora.core.model.NavigationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ACInputManager extends AssociativeModelInputManager implements IQuestionContext, IModelInfo {

	private final String mDataSourceName;
	
	private final List<INode> allNodes;
	
	private Set<INode> actualRootNodes = null;
	
	private final IQuestionContext context;
	
	private int categoriesCount = 0, metricsCount = 0;

	public ACInputManager(IAssociativeModel model, String dataSourceName, IQuestionContext aContext) {
		this(model, dataSourceName, aContext, null);
	}
	
	public ACInputManager(IAssociativeModel model, String dataSourceName, IQuestionContext aContext, ILogger logger) {
		super(model, null, logger);
		
		LoggingManager loggingManager = this.getLoggingManager();
		// Logging happens only at INFO level; the section opened here is closed at the end of the
		// constructor, after the root node section.
		if (loggingManager.canLog(ELogLevel.INFO)) {
			loggingManager.getLogger().beginSection("ACInputManager Initializing");
			loggingManager.getLogger().info("Data Source name: " + dataSourceName);
		}
		
		this.mDataSourceName = dataSourceName;
		
		//get nodes/concepts in the model
		NavigationHelper hlpNVG = new NavigationHelper(model);
		List<String> excludedConcepts = NavigationHelper.getSpeciallyTreatedConcepts();
		this.allNodes = hlpNVG.getCategoryAndMetricNodesFiltered(excludedConcepts);

		// Nodes that are neither category nor metric are counted in neither total.
		for(INode aNode : this.allNodes){
			if(aNode.isCategory()){
				this.categoriesCount++;
			}else if(aNode.isMetric()){
				this.metricsCount++;
			}
		}
		
		//sort by distinct values in descending order
		Collections.sort(this.allNodes, new SortNodesByDistinctCount(this, true));
				
		//sort by distinct values in ascending order
		List<INode> rootNodes = new ArrayList<INode>(SmdHelper.extractRootNodes(allNodes, excludedConcepts));
		Collections.sort(rootNodes, new SortNodesByDistinctCount(this));
		
		//Create collection of actual root nodes
		//Specified and nodes found in search Context are placed in the beginning
		this.actualRootNodes = new LinkedHashSet<INode>();
		// The context must be assigned before the next line reads nodes from it.
		this.context = aContext;
		this.actualRootNodes.addAll(context.getAllNodesInContext());
		// A root node already added from the context keeps its earlier position, since adding it
		// again to a LinkedHashSet does not move it.
		this.actualRootNodes.addAll(rootNodes);
		
		if (loggingManager.canLog(ELogLevel.INFO)) {
			loggingManager.getLogger().beginSection("Actual root nodes");
			for(INode node : this.actualRootNodes) {
				loggingManager.getLogger().info("Node: " + node.getId() +  " (" + node.getLabel() + ")");
			}
			loggingManager.getLogger().endSection("Actual root nodes");
			loggingManager.getLogger().endSection("ACInputManager Initializing");
		}
	}
	
	public String getDataSourceName(){
		return this.mDataSourceName;
	}
	
	@Override
	public Set<INode> getRootNodes() {
		// Returns the field itself, so callers see and can change the same ordered set.
		return this.actualRootNodes;
	}
	
	public List<INode> getAllNodes(){
		// Returns the sorted list built in the constructor, not a copy.
		return this.allNodes;
	}

	/**
	 * The methods from here through getExactMatchNodes forward each call unchanged to the context
	 * passed in.
	 */
	@Override
	public Set<INode> getSpecifiedNodes() {
		return this.context.getSpecifiedNodes();
	}

	@Override
	public Set<IIntent> getSpecifiedIntents() {
		return this.context.getSpecifiedIntents();
	}

	@Override
	public Set<INode> getNodesFromSearchContext() {
		return this.context.getNodesFromSearchContext();
	}

	@Override
	public Set<IIntent> getIntentsFromSearchContext() {
		return this.context.getIntentsFromSearchContext();
	}

	@Override
	public boolean isNodeInContext(INode node) {
		return this.context.isNodeInContext(node);
	}

	@Override
	public double getScore(INode node) {
		return this.context.getScore(node);
	}

	@Override
	public double getScore(IIntent intent) {
		return this.context.getScore(intent);
	}

	@Override
	public Set<INode> getAllNodesInContext() {
		return this.context.getAllNodesInContext();
	}

	@Override
	public Set<IIntent> getAllIntentsInContext() {
		return this.context.getAllIntentsInContext();
	}

	@Override
	public float getNodeContextConfidence(INode aNode) {
		return this.context.getNodeContextConfidence(aNode);
	}

	@Override
	public Set<INode> getExactMatchNodes() {
		return this.context.getExactMatchNodes();
	}

	@Override
	public int getCategoriesCount() {
		// Both counts are fixed at construction from the filtered node list.
		return this.categoriesCount;
	}

	@Override
	public int getMetricsCount() {
		return this.metricsCount;
	}
	

	
}
