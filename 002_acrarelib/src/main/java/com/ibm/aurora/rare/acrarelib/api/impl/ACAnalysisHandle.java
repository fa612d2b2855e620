/*
 * Holds the state of one analysis: the model, initialization handle and question context given at
 * construction, a logger, and a map of questions keyed by id. Only the logger is public. Questions
 * are added and looked up through package-private methods, so only code in this package can reach
 * them.
 */
package com.ibm.aurora.rare.acrarelib.api.impl;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.acrarelib.api.IACQuestion;
import com.ibm.aurora.rare.acrarelib.api.IAnalysisHandle;
import com.ibm.aurora.rare.acrarelib.api.IQuestionContext;
import com.ibm.aurora.rare.acrarelib.util.NoOpLogger;
import com.ibm.aurora.rare.logging.ILogger;
import com.ibm.cognos.aurora.api.model.IAssociativeModel;

import java.util.HashMap;
import java.util.Map;

class ACAnalysisHandle implements IAnalysisHandle
{
	private final IAssociativeModel model;
	private final IVariationsInitializationHandle handle;
	private final IQuestionContext questionContext;
	private final Map<String, IACQuestion> questions;
	private final ILogger logger;
	
	ACAnalysisHandle(
			IAssociativeModel aModel, 
			IVariationsInitializationHandle aHandle, 
			IQuestionContext aQuestionContext,
			ILogger aLogger)
	{
		model = aModel;
		handle = aHandle;
		questionContext = aQuestionContext;
		questions = new HashMap<String, IACQuestion>();
		// A null logger is swapped for the shared no-op logger rather than stored, so callers can
		// log without checking.
		if(aLogger == null)
		{
			logger = NoOpLogger.LOGGER;
		}
		else
		{
			logger = aLogger;
		}
	}
	
	public ILogger getLogger()
	{
		return logger;
	}
	
	IAssociativeModel getModel()
	{
		return model;
	}
	
	IVariationsInitializationHandle getHandle()
	{
		return handle;
	}
	
	IQuestionContext getQuestionContext()
	{
		return questionContext;
	}
	
	void addQuestion(IACQuestion question)
	{
		// The key comes from the question itself, so a question whose id is already present
		// replaces the earlier one, and a null question throws here.
		questions.put(question.getQuestionId(), question);
	}
	
	IACQuestion getQuestion(String questionId)
	{
		// Returns null for an id that was never added.
		return questions.get(questionId);
	}
}
