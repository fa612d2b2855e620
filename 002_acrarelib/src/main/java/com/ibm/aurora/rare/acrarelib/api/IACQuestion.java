package com.ibm.aurora.rare.acrarelib.api;

import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.cognos.aurora.api.model.INode;
import com.ibm.cognos.aurora.api.util.IJSONable;

import java.util.List;
import java.util.Map;

/**
 * Represents a question that is being suggested by the AnswerCoach to end user.
 * Includes all the information to make the question available in the UI.
 */
public interface IACQuestion extends IJSONable
{
	public final static String JSON_PROPERTY_RANK = "rank";
	public final static String JSON_PROPERTY_SCORE = "score";
	public final static String JSON_PROPERTY_CAPTION = "caption";
	public final static String JSON_PROPERTY_ID = "id";
	public final static String JSON_PROPERTY_TOOLTIP = "tooltip";
	public final static String JSON_PROPERTY_INTENT = "intent";
	public final static String JSON_PROPERTY_DESC = "description";
	public final static String JSON_PROPERTY_BOUNDNODES = "nodes";
	
	/**
	 * A unique ID that represents the question.
	 * @return
	 */
	public String getQuestionId();
	
	/**
	 * The caption of the question to be displayed in the UI. 
	 * @return
	 */
	public String getCaption();

	/**
	 * The intent of the question.
	 * @return
	 */
	public String getIntent();

	/**
	 * The score for the question that was given by the rules.
	 * @return
	 */
	public float getScore();
	
	/**
	 * The (Smart Metadata) nodes to which this question is bound.
	 * These can be used by the front end to hightlight elements that
	 * are related to the question (e.g. in a diagram or treeview).  
	 * @return the bound nodes grouped by concept class 
	 */
	public Map<String, List<INode>> getBoundNodes();
	
	/**
	 * Resolves a RARE template from the question variation and returns the result.
	 * 
	 * @param templateName the path to the template to resolve, 
	 * relative to the RARE root folder
	 * 
	 * @return the resolved content of the template
	 * @throws RAREException
	 */
	public String resolveTemplate(String templateName) throws RAREException;
}
