/*
 * Builds a question's context once, in the constructor, from the call parameters: a free-text
 * search context plus explicit lists of intent names and node names. Quoted intent names are taken
 * out of the search text and counted as specified intents, and the rest of the text goes to the
 * smart metadata analyzer, whose intents and nodes become the search-derived sets. Specified and
 * search sets are then merged into the combined sets. The getters hand out these internal sets,
 * and the node confidence lookup mixes exact matches with the analyzer's scores.
 */
package com.ibm.aurora.rare.acrarelib.api.impl;

import com.ibm.aurora.rare.acrarelib.api.ACParameters;
import com.ibm.aurora.rare.acrarelib.api.IIntent;
import com.ibm.aurora.rare.acrarelib.api.IQuestionContext;
import com.ibm.cognos.aurora.api.model.IAssociativeModel;
import com.ibm.cognos.aurora.api.model.INode;
import com.ibm.cognos.aurora.api.smd.ISmartMetadata;
import com.ibm.cognos.aurora.api.smd.SmdReqContext;
import com.ibm.cognos.aurora.api.smd.kb.IConcept;
import com.ibm.cognos.smd.SmartMetadataImpl;
import com.ibm.cognos.smd.question.QuestionExposition;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Is based on
 * 1) the specified context (that is passed by calling application)
 * It consists of specified intents and specified nodes
 * 
 * 2) text based search context that is post processed by SmartMetadata analyzeQuestion 
 * which allows to identify both nodes and intents to be used
 *
 */

class QuestionContext implements IQuestionContext {

	private final Set<INode> specifiedNodes;
	private final Set<INode> nodesFromSearch;
	/**
	 * Holds search nodes whose analyzer confidence is at least 1, plus every specified node that
	 * was found in the model.
	 */
	private final Set <INode> exactMatchNodes;
	
	private final Set <INode> allNodes;
	
	private final Set<IIntent> specifiedIntents;
	private final Set<IIntent> intentsFromSearch; 
	private final Set<IIntent> allIntents = new LinkedHashSet<IIntent>();
	
	/**
	 * Stays null when the search text is null or blank, which tells getNodeContextConfidence to
	 * use exact matches only.
	 */
	private final QuestionExposition smdContext;
	
	QuestionContext(ISmartMetadata smd,  IAssociativeModel model, Parameters params, IntentList intentList) {
		this.allNodes = new LinkedHashSet<INode>();
		this.specifiedIntents = new LinkedHashSet<IIntent>();
		this.specifiedNodes = new LinkedHashSet<INode>();
		
		this.exactMatchNodes = new LinkedHashSet <INode> ();
		this.intentsFromSearch = new LinkedHashSet<IIntent>();
		this.nodesFromSearch = new LinkedHashSet<INode>();
		
		String searchContext = ACParameters.PARAMETER_SEARCH_CONTEXT.getValue(params);
		if(searchContext != null){
			System.out.println("Search Text: " + searchContext);	
		}
		
		// Text made only of whitespace counts as blank, so no analysis runs and smdContext is
		// null.
		if (searchContext != null && !searchContext.trim().isEmpty()) {
			// Quoted intent names are removed before analysis, so the analyzer sees only the
			// remaining free text.
			searchContext = QuestionContext.extractSpecifiedIntents(searchContext, intentList, this.specifiedIntents);
			// Any ISmartMetadata that is not a SmartMetadataImpl makes this cast throw
			// ClassCastException.
			SmartMetadataImpl smdImpl = (SmartMetadataImpl)smd;
			this.smdContext = smdImpl.analyzeQuestion(model, new SmdReqContext(SmdReqContext.EScope.eDecorateModel), searchContext);
			System.out.println("SMD Search Context: " + this.smdContext);
			QuestionContext.addIntents(this.smdContext, intentList, this.intentsFromSearch);
			this.nodesFromSearch.addAll(this.smdContext.getNodes());
			for (INode node : this.nodesFromSearch){
				// Only a confidence of 1 or more counts as an exact match; a node at 0.9 stays in
				// nodesFromSearch only.
				if (smdContext.getNodeConfidence(node) >=1f)
					this.exactMatchNodes.add(node);
			}
		} else {
			this.smdContext = null;
		}
		
		String[] intentsArray = ACParameters.PARAMETER_SPECIFIED_INTENTS.getValue(params);
		if (intentsArray != null && intentsArray.length > 0) {
			for (String intent : intentsArray) {
				// Names that match no known intent are skipped without any error.
				IIntent acIntent = intentList.getIntentByName(intent);
				if (acIntent != null)
					this.specifiedIntents.add(acIntent);
			}
		}
		
		String[] nodes = ACParameters.PARAMETER_SPECIFIED_NODES.getValue(params);
		if (nodes != null && nodes.length > 0) {
			for (String node : nodes) {
				INode aNode = model.findNode(node);
				if (aNode != null) {
					this.specifiedNodes.add(aNode);
					// A specified node counts as an exact match even if the search text never
					// mentioned it.
					this.exactMatchNodes.add(aNode);
					
				}
			}
		}
		
		if (this.specifiedIntents.size() > 0) {
			System.out.println("Specified Intents: " + this.specifiedIntents);
		}
		
		if (this.intentsFromSearch.size() > 0) {
			System.out.println("Intents From Search: " + this.intentsFromSearch);
		}
		if (this.specifiedNodes.size() > 0) {
			System.out.println("Specified Nodes: " + this.specifiedNodes);
		}
		if (this.nodesFromSearch.size() > 0) {
			System.out.println("Nodes From Search: " + this.nodesFromSearch);
		}
		
		// Insertion order puts specified intents first, then search intents; an intent found both
		// ways appears once.
		this.allIntents.addAll(this.specifiedIntents);
		this.allIntents.addAll(this.intentsFromSearch);
		
		this.allNodes.addAll(this.nodesFromSearch);
		this.allNodes.addAll(this.specifiedNodes);
	}
	
	/**
	 * Returns the search text with every quoted intent name removed and adds each removed intent
	 * to the given set. For example, with an intent named trend, the text sales "trend" becomes
	 * "sales " and trend is added.
	 */
	private static String extractSpecifiedIntents(String searchText, IntentList intents, Set<IIntent> specifiedIntents){
		String result = searchText;
		for (IIntent intent : intents.getAllValuesOrdered()) {
			String quoted = "\"".concat(intent.getName()).concat("\"");
			String replaced = result.replace(quoted, "");
			if (!replaced.equals(result)) 
				specifiedIntents.add(intent);
			result = replaced;
		}
		return result;
	}
	
	/**
	 * Maps each overall intent concept from the analysis to a known intent by concept name;
	 * concepts with no matching intent are dropped.
	 */
	private static void addIntents(QuestionExposition smdContext, IntentList intents, Set<IIntent> allIntents) {
		for (IConcept smdIntent : smdContext.getOverallIntents()) {
			IIntent intent = intents.getIntentByConcept(smdIntent.getName());
			if (intent != null) {
				allIntents.add(intent);
			}
		}
	}
	
	@Override
	public float getNodeContextConfidence(INode aNode) {
		// With no analysis, or for a specified node, the answer is 1 for an exact match and 0
		// otherwise; other nodes get the analyzer's confidence.
		if (this.smdContext == null || this.specifiedNodes.contains(aNode))
			return this.exactMatchNodes.contains(aNode) ? 1f : 0f;
		return this.smdContext.getNodeConfidence(aNode);
	}
	
	@Override
	public Set<INode> getSpecifiedNodes() {
		// The internal set is returned, so a caller that changes it changes this context.
		return this.specifiedNodes;
	}

	@Override
	public Set<IIntent> getSpecifiedIntents() {
		return this.specifiedIntents;
	}

	@Override
	public Set<INode> getNodesFromSearchContext() {
		return this.nodesFromSearch;
	}

	@Override
	public Set<IIntent> getIntentsFromSearchContext() {
		return this.intentsFromSearch;
	}

	@Override
	public boolean isNodeInContext(INode node) {
		return this.allNodes.contains(node);
	}

	@Override
	public double getScore(INode node) {
		return 0.0;
	}

	@Override
	public double getScore(IIntent intent) {
		return 0.0;
	}

	@Override
	public Set<INode> getAllNodesInContext() {
		return this.allNodes;
	}

	@Override
	public Set<IIntent> getAllIntentsInContext() {
		return this.allIntents;
	}

	@Override
	public Set<INode> getExactMatchNodes() {
		return this.exactMatchNodes;
	}

}
