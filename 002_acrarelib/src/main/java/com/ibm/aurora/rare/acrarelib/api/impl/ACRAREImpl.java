/*
 * Serves AnswerCoach requests from a RARE engine. The constructor ranks every intent once; that
 * list backs getAllIntents and every new analysis. createNewAnalysis builds a per-analysis RARE
 * handle around a QuestionContext and returns it wrapped in an ACAnalysisHandle. getQuestions and
 * getQuestion must only receive handles made that way. getQuestions re-ranks the intents for the
 * analysis and picks questions intent by intent through a looping iterator, so the results are
 * spread across intents. It takes contextually relevant intents first, then the rest, and
 * registers each question on the handle so getQuestion can find it by id.
 */
package com.ibm.aurora.rare.acrarelib.api.impl;

import com.ibm.aurora.rare.IClassificationEntry;
import com.ibm.aurora.rare.IRARE;
import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.acrarelib.api.ACParameters;
import com.ibm.aurora.rare.acrarelib.api.IACQuestion;
import com.ibm.aurora.rare.acrarelib.api.IAnalysisHandle;
import com.ibm.aurora.rare.acrarelib.api.IAnswerCoach;
import com.ibm.aurora.rare.acrarelib.api.IIntent;
import com.ibm.aurora.rare.acrarelib.api.IQuestionContext;
import com.ibm.aurora.rare.acrarelib.input.ACInputManager;
import com.ibm.aurora.rare.acrarelib.input.IntentsInputManager;
import com.ibm.aurora.rare.acrarelib.output.ACOutputManager;
import com.ibm.aurora.rare.acrarelib.util.LoopingIterator;
import com.ibm.aurora.rare.acrarelib.util.TreeNode;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.logging.ILogger;
import com.ibm.aurora.rare.logging.LoggingManager;
import com.ibm.cognos.aurora.api.model.IAssociativeModel;
import com.ibm.cognos.aurora.api.smd.ISmartMetadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An implementation of the AnswerCoach APIs backed by a RARE engine.
 */
public class ACRAREImpl implements IAnswerCoach
{
	private final IRARE mRareAC;
	private final IntentList mIntents;
	
	public ACRAREImpl(IRARE rareAC, Parameters params) throws RAREException
	{
		//TODO: Missing validation of parameters
		
		mRareAC = rareAC;
		//Initialize a handle to compute intents
		IVariationsInitializationHandle handle = mRareAC.initializeHandle(
				new IntentsInputManager(), new ACOutputManager("en-us"));
		// An unfiltered ranking of the intent classification, built with a throwaway handle over
		// an intents-only input and a fixed "en-us" output.
		List<IClassificationEntry> classifications = mRareAC.getRanked(handle, ACParameters.CLASSIFICATION_ATTR_INTENT, null, null, false);
		mIntents = new IntentList(classifications);
	}
	
	public IAnalysisHandle createNewAnalysis(Parameters params, String locale) 
			throws RAREException
	{
		//TODO: Validate parameters
		ILogger logger = ACParameters.PARAMETER_RARE_LOGGER.getValue(params);
		
		ISmartMetadata smd = ACParameters.PARAMETER_SMD.getValue(params);
		IAssociativeModel model = ACParameters.PARAMETER_MODEL.getValue(params);
		String dataSourceId = ACParameters.PARAMETER_DATASOURCE_ID.getValue(params);
		QuestionContext questionContext = new QuestionContext(smd, model, params, mIntents);

		ACInputManager im = 
				new ACInputManager(model, dataSourceId, questionContext, logger);
		IVariationsInitializationHandle currentHandle = 
			mRareAC.initializeHandle(im, 
					new ACOutputManager(locale, logger), new LoggingManager(logger));
		return new ACAnalysisHandle(model, currentHandle, questionContext, logger);
	}
	
	@Override
	public IACQuestion[] getQuestions(IAnalysisHandle aHandle, int maxNumber) 
			throws RAREException
	{
		ACAnalysisHandle handle = toACHandle(aHandle);
		// The intents are re-ranked for this analysis on every call, rather than reusing mIntents.
		IntentList intentList = getRankedIntents(handle);
		List<IACQuestion> questions = new ArrayList<IACQuestion>();
		// Pass one is limited to the search-context intents. Pass two excludes them, so no intent
		// supplies questions in both passes. When the set is null, only pass two runs, with
		// nothing excluded.
		if(handle.getQuestionContext().getIntentsFromSearchContext() != null)
		{
			//First output all the questions from contextually relevant intents
			extractQuestions(questions, maxNumber, handle, intentList, 
					handle.getQuestionContext().getIntentsFromSearchContext(), null);
		}
		//Fill remaining questions from other intents 
		maxNumber = maxNumber - questions.size();
		// Only the shortfall is requested. For example, if 5 were requested and pass one found 3,
		// pass two asks for 2.
		if(maxNumber > 0)
		{
			extractQuestions(questions, maxNumber, handle, intentList, null, 
					handle.getQuestionContext().getIntentsFromSearchContext());
		}
		IACQuestion[] result = new IACQuestion[questions.size()];
		questions.toArray(result);
		return result;
	}
	
	private IntentList getRankedIntents(ACAnalysisHandle handle) 
			throws RAREException
	{
		Map<String,Set<String>> filter = null;
		IQuestionContext ctx =  handle.getQuestionContext();
		// With specified intents, the ranking is filtered on "name" to just their names. Otherwise
		// the filter stays null and all intents are ranked.
		if((ctx.getSpecifiedIntents()!= null) && 
		   (ctx.getSpecifiedIntents().size()>0))
		{
			filter = new HashMap<String, Set<String>>();
			Set<String> values = new HashSet<String>();
			filter.put("name", values);
			for(IIntent intent : ctx.getSpecifiedIntents())
			{
				values.add(intent.getName());
			}
		}
		List<IClassificationEntry> entry = 
			mRareAC.getRanked(handle.getHandle(), ACParameters.CLASSIFICATION_ATTR_INTENT, 
					filter, null, false);
		return new IntentList(entry);
	}
	
	private void extractQuestions(
			List<IACQuestion> questions, int maxNumber, ACAnalysisHandle acHandle,
			IntentList intentList, Set<IIntent> includes, Set<IIntent> excludes) 
					throws RAREException
	{
		// True when the context holds no nodes at all; each QuestionList is built with this flag.
		boolean spreadResults = 
				acHandle.getQuestionContext().getAllNodesInContext().size() == 0;
		
		Collection<IIntent> availableIntents = intentList.getAllValuesOrdered();
		if(includes != null)
		{
			availableIntents.retainAll(includes);
		}
		if(excludes != null)
		{
			availableIntents.removeAll(excludes);
		}
		
		int count = 0;
		Map<String, QuestionList> all = new HashMap<String, QuestionList>();
		for(IIntent intent : availableIntents)
		{
			Map<String,Set<String>> attributesFilter = new HashMap<String,Set<String>>();
			Set<String> intentAttributes = new HashSet<String>(); 
			intentAttributes.add(intent.getName());
			attributesFilter.put(ACParameters.CLASSIFICATION_ATTR_INTENT, intentAttributes);
			// Ranks the "question" classification, restricted to entries whose intent attribute
			// matches this intent's name.
			List<IClassificationEntry> rankedQuestionsPerIntent = 
					mRareAC.getRanked(acHandle.getHandle(), "question", attributesFilter, null, true);
			count+=rankedQuestionsPerIntent.size();
			QuestionList candidates = new QuestionList(spreadResults);
			all.put(intent.getName(), candidates);
			for(IClassificationEntry question : rankedQuestionsPerIntent)
			{
				candidates.put(question);
			}
		}
		
		if(count > 0)
		{
			// The number of picks is the smaller of the candidate total and the request. For
			// example, count 7 with a request of 5 gives 5 picks; count 3 gives 3.
			int max = count>maxNumber ? maxNumber : count;
			LoopingIterator<TreeNode<IIntent>> itr = 
					createIntentsIterator(intentList, includes, excludes);
			for(int i=0;i<max;i++)
			{
				IClassificationEntry question = null;
				// Advances the looping iterator until an intent with a candidate list yields a
				// question. Each pick therefore moves on to the next intent, spreading the
				// questions across intents.
				while (question == null){
					IIntent intent = itr.next().getValue();
					QuestionList candidates = all.get(intent.getName());
					if (candidates != null){
						question = candidates.getNext();
					}
				}
				if(question!=null)
				{
					// The rank is the question's position in the combined output, counted from
					// zero. Pass two continues the numbering from pass one.
					IACQuestion acQuestion = new ACQuestion(
						mRareAC, acHandle.getHandle(), question, questions.size());
					// Registering the question on the handle is what lets getQuestion later look
					// it up by id.
					acHandle.addQuestion(acQuestion);
					questions.add(acQuestion);
				}
			}
		}
	}
	
	private LoopingIterator<TreeNode<IIntent>> createIntentsIterator(
			IntentList intents, Set<IIntent> includes, Set<IIntent> excludes)
	{
		LoopingIterator<TreeNode<IIntent>> itr = 
				new LoopingIterator<TreeNode<IIntent>>();
		for(TreeNode<IIntent> node : intents.getChildren())
		{
			// An abstract top-level intent adds its included children as one group. The children
			// are copied into a new list first, so the removals below leave the intent tree
			// untouched.
			if(node.getValue().isAbstract())
			{
				List<TreeNode<IIntent>> nodes = new ArrayList<TreeNode<IIntent>>(node.getChildren());
				Iterator<TreeNode<IIntent>> childItr = nodes.iterator();
				while(childItr.hasNext())
				{
					IIntent anIntent = childItr.next().getValue();
					if(!includeIntent(includes, excludes, anIntent))
					{
						childItr.remove();
					}
				}
				itr.add(nodes);
			}
			else
			{
				if(includeIntent(includes, excludes, node.getValue()))
				{
					itr.add(node);
				}
			}
		}
		return itr;
	}
	
	private boolean includeIntent(Set<IIntent> includes, Set<IIntent> excludes, IIntent intent)
	{
		// A null includes set imposes no restriction, and a null excludes set removes nothing.
		if((includes!= null) && !includes.contains(intent))
		{
			return false;
		}
		if((excludes!= null) && excludes.contains(intent))
		{
			return false;
		}
		return true;
	}
	
	ACAnalysisHandle toACHandle(
			IAnalysisHandle handle) throws RAREException
	{
		// A handle not created by createNewAnalysis fails here with a ClassCastException.
		return (ACAnalysisHandle)handle;
	}
	
	@Override
	public IACQuestion getQuestion(IAnalysisHandle handle,
			String questionId) throws RAREException
	{
		ACAnalysisHandle acHandle = toACHandle(handle);
		return acHandle.getQuestion(questionId);
	}
	
	public IIntent[] getAllIntents() throws RAREException
	{
		// Comes from the list ranked in the constructor, not from any analysis, and keeps that
		// list's order.
		List<IIntent> intents = mIntents.getAllValuesOrdered();
		IIntent[] array = new IIntent[intents.size()];
		return intents.toArray(array);
	}

	public void terminate()
	{
	}
}
