/*
 * Wraps one ranked RARE classification entry as a suggested question. The caption is resolved
 * once, in the constructor, through the engine, handle and entry it was built with. The bound
 * model nodes are worked out lazily on the first call to getBoundNodes or encode and then reused.
 * encode turns the question into JSON: score, rank, caption, id, intent, and the bound node ids
 * grouped by concept class.
 */
package com.ibm.aurora.rare.acrarelib.api.impl;

import com.ibm.aurora.rare.IClassificationEntry;
import com.ibm.aurora.rare.IRARE;
import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.acrarelib.api.ACParameters;
import com.ibm.aurora.rare.acrarelib.api.IACQuestion;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelNodeScopeObject;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;
import com.ibm.cognos.aurora.api.model.INode;
import com.ibm.cognos.aurora.api.smd.kb.IConcept;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ACQuestion implements IACQuestion
{
	/**
	 * The classification result this question stands for; id, intent, score and bound scopes all
	 * come from it.
	 */
	private final IClassificationEntry mEntry;
	private final IRARE mRare;
	private final IVariationsInitializationHandle mHandle;
	private final int mRank;
	/**
	 * Stays null until extractBoundNodes fills it, so that work runs at most once per question.
	 */
	private Map<String, List<INode>> mBoundNodes = null;
	private final String caption;
	
	public ACQuestion(IRARE rare,
			IVariationsInitializationHandle handle,
			IClassificationEntry entry,
			int rank) throws RAREException
	{
		mEntry = entry;
		mRare = rare;
		mHandle = handle;
		mRank = rank;
		// A failing template resolution makes the constructor throw, so no question is built. The
		// regex turns a literal "Caption (" into "(", so "Caption (Revenue by region)" becomes
		// "(Revenue by region)".
		caption = resolveTemplate(ACParameters.TEMPLATE_NAME_CAPTION).
				trim().replaceAll("Caption \\(", "\\(");
	}
	
	private void extractBoundNodes()
	{
		if(mBoundNodes == null)
		{
			mBoundNodes = new HashMap<String, List<INode>>();
			// Collecting into a set means a node bound through several scopes is counted once.
			Set<INode> nodes = new HashSet<INode>();
			List<InputScopeObject> boundScopeObjs = mEntry.getBoundScopes();
			for(InputScopeObject scopeObj : boundScopeObjs)
			{
				InputScopeObject amScopeObject = scopeObj;
				if( InputScopeList.class.isInstance(scopeObj) )
				{
					// For a scope list, only its "model" scope is examined. A null or non-node
					// scope fails the isInstance check below and is skipped.
					amScopeObject = 
							((InputScopeList)scopeObj).getScope("model");
				}
				if( AssociativeModelNodeScopeObject.class.isInstance(amScopeObject))
				{
					nodes.add(((AssociativeModelNodeScopeObject)amScopeObject).getModelNode());
				}
			}
			for(INode node : nodes)
			{
				final String concept;
				// Every node whose concept is not a metric goes under the category key. A key
				// appears only when at least one node falls under it.
				if(node.getConcept().isMetric())
				{
					concept = IConcept.EConceptClass.metric.name();
				}
				else
				{
					concept = IConcept.EConceptClass.category.name();
				}
				if(!mBoundNodes.containsKey(concept))
				{
					mBoundNodes.put(concept, new ArrayList<INode>());
				}
				mBoundNodes.get(concept).add(node);
			}
			//Sort lists
			Comparator<INode> sorter = new SortNodesById();
			// Each group is sorted by node id, so the JSON output and getBoundNodes have a stable
			// order.
			for(List<INode> list : mBoundNodes.values())
			{
				Collections.sort(list, sorter);
			}
		}
	}
	
	public void encode(JSONObject jsonObject)
	{
		// Score and rank are written as strings, not as JSON numbers.
		jsonObject.put(JSON_PROPERTY_SCORE, 
				Float.toString(getScore()));
		jsonObject.put(JSON_PROPERTY_RANK, 
				Integer.toString(mRank));
		jsonObject.put(JSON_PROPERTY_CAPTION, caption);
		// The tooltip and the description reuse the caption text.
		jsonObject.put(JSON_PROPERTY_TOOLTIP, caption);
		jsonObject.put(JSON_PROPERTY_DESC, caption);
		jsonObject.put(JSON_PROPERTY_ID, getQuestionId());
		jsonObject.put(JSON_PROPERTY_INTENT, getIntent());
		JSONObject allNodes = new JSONObject();
		extractBoundNodes();
		for(Map.Entry<String, List<INode>> entry : mBoundNodes.entrySet())
		{
			JSONArray nodes = new JSONArray();
			for(INode node : entry.getValue())
			{
				nodes.add(node.getId());
			}
			// Gives one array of ids per concept class, for example
			// {"metric":["n1"],"category":["n2","n3"]}.
			allNodes.put(entry.getKey(), nodes);
		}
		jsonObject.put(JSON_PROPERTY_BOUNDNODES, allNodes);
	}

	
	public String getQuestionId()
	{
		// The classification id and the variation key are joined with no separator.
		return mEntry.getClassificationId() + mEntry.getVariationKey();
	}
	
	public String getCaption()
	{
		return caption;
	}

	public String getIntent()
	{
		String sIntent = null;
		// Takes the first value of the intent attribute in the collection's iteration order. The
		// result is null when the collection is empty.
		for(String intent : mEntry.getAttributes().get(ACParameters.CLASSIFICATION_ATTR_INTENT))
		{
			sIntent = intent;
			break;
		}
		return sIntent;
	}

	public float getScore()
	{
		return mEntry.getScore();
	}

	public Map<String, List<INode>> getBoundNodes()
	{
		extractBoundNodes();
		return mBoundNodes;
	}

	public String resolveTemplate(String templateName) throws RAREException
	{
		return mRare.resolve(mHandle, mEntry, templateName).toString();
	}
	
	static final class SortNodesById implements Comparator<INode>
	{
		public int compare(INode node1, INode node2)
		{
			return node1.getId().compareTo(node2.getId());
		}
	}
}
