package com.ibm.aurora.rare.acrarelib.api;

import com.ibm.aurora.rare.acrarelib.api.impl.Parameters;
import com.ibm.aurora.rare.core.exception.RAREException;

public interface IAnswerCoach
{
	/**
	 * Creates a new handle for an analysis. 
	 * Question of the same analysis must be fetched from the returned handle object.
	 * 
	 * This allows the implementation to maintain a cache of results for active questions.
	 * 
	 */
	public IAnalysisHandle createNewAnalysis(Parameters params, String locale) throws RAREException;
	
	/**
	 * Retrieves a list of questions for the given analysis.
	 * If no questions can be generated, an empty array will be returned.
	 * 
	 * @param requestedNumOfQuestions
	 * @return an array of questions
	 * @throws RAREException 
	 */
	public IACQuestion[] getQuestions(IAnalysisHandle handle, int requestedNumOfQuestions) throws RAREException;
	
	/**
	 * Retrieves a single question by its id.
	 * @param handle
	 * @param questionId
	 * @return
	 */
	public IACQuestion getQuestion(IAnalysisHandle handle, String questionId) throws RAREException;
	
	/**
	 * Retrieves all the available intents optionally ordered by their 
	 * relation to their parent-intents. 
	 * If intents are ordered subsequent calls to this method will return 
	 * the same order of appearance.
	 * 
	 * @return a list of intents
	 */
	public IIntent[] getAllIntents() throws RAREException;
	
	/**
	 * Terminates the AnswerCoach implementation.
	 */
	public void terminate();
}
