/*
 * Fills a rule object from one XML element: the required, description and weight attributes are
 * copied onto the rule, then the rule, score and node-identifier expressions are read in that
 * order. Each expression may come from an attribute, handed to the text loader, or from a single
 * nested element, handed to the element loader. Both loaders are fixed at construction, and a side
 * not supplied throws when used. Nothing is rolled back, so a failure partway leaves earlier
 * settings on the rule.
 */
package com.ibm.aurora.visCoach.core.rules.xml;

import com.ibm.aurora.visCoach.core.rules.VisRule;
import com.ibm.aurora.visCoach.core.utils.xmlHelper;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VisRuleXMLLoader<VR extends VisRule> implements IVisRuleLoader<VR>
{
	final IVisRuleStringExpressionLoader<VR> visRuleStringExpressionLoader;
	final IVisRuleXMLExpressionLoader<VR> visRuleXMLExpressionLoader;
	
	public VisRuleXMLLoader(IVisRuleStringExpressionLoader<VR> visRuleStringExpressionLoader, IVisRuleXMLExpressionLoader<VR> visRuleXMLExpressionLoader)
	{
		this.visRuleStringExpressionLoader = visRuleStringExpressionLoader;
		this.visRuleXMLExpressionLoader = visRuleXMLExpressionLoader;
	}

	
	/**
	 * Text-only form: a nested expression, score or nodeIdentifier element reaches the throwing
	 * default and raises UnsupportedOperationException.
	 */
	public VisRuleXMLLoader(IVisRuleStringExpressionLoader<VR> visRuleStringExpressionLoader)
	{
		this(visRuleStringExpressionLoader, new VisRuleXMLExpressionLoaderUnsupported<VR>());
	}
	
	/**
	 * Element-only form: an expression, score or nodeIdentifier attribute reaches the throwing
	 * default and raises UnsupportedOperationException.
	 */
	public VisRuleXMLLoader(IVisRuleXMLExpressionLoader<VR> visRuleXMLExpressionLoader)
	{
		this(new VisRuleStringExpressionLoaderUnsupported<VR>(), visRuleXMLExpressionLoader);
	}
	
	/**
	 * Only the required, description and weight attributes can load; any expression in either form
	 * throws.
	 */
	public VisRuleXMLLoader()
	{
		this(new VisRuleStringExpressionLoaderUnsupported<VR>(), new VisRuleXMLExpressionLoaderUnsupported<VR>());
	}


	@Override
	public void loadRuleFromNode(VR visRule, Element element) throws Exception 
	{
		String isRequired = xmlHelper.getAttribute(element, "required");
		if(isRequired != null)
		{
			// Boolean.valueOf gives true only for "true" in any letter case, so "yes" or "1" sets
			// required to false.
			visRule.setRequired(Boolean.valueOf(isRequired));
		}
		String sDescription = xmlHelper.getAttribute(element, "description");
		if(sDescription != null)
		{
			visRule.setDescription(sDescription);
		}
		String sWeight = xmlHelper.getAttribute(element, "weight");
		if(sWeight != null)
		{
			// A non-numeric weight such as "heavy" throws NumberFormatException, after required
			// and description have already been set.
			visRule.setWeight(Float.valueOf(sWeight));
		}
		
		// Rule, then score, then node identifier; an exception in one skips the later ones.
		loadRuleExpression(visRule, element);
		loadScoreExpression(visRule, element);
		loadNodeIdentifierExpression(visRule, element);
	}

	protected void loadRuleExpression(VR visRule, Element element) throws Exception
	{
		String expression = xmlHelper.getAttribute(element, "expression");
		// getElementsByTagName matches descendants at any depth, not just direct children, so a
		// deeper element named expression also counts.
		NodeList nodeList = element.getElementsByTagName("expression");
		int nodeListLength = nodeList.getLength();
		// The attribute and element forms exclude each other: expression="a" plus one expression
		// element throws before either loader is called.
		if ((null != expression)&&(nodeListLength > 0)) 
		{
			throw new UnsupportedOperationException("Only one of an expression attribute or child element can be specified");
		}
		if (null != expression)
		{
			visRuleStringExpressionLoader.setRuleExpression(visRule, expression);
		}
		// With an attribute present this is reached only when the count is zero, so it concerns
		// the element form alone; two or more matches throw.
		if (nodeListLength > 1)
		{
			throw new UnsupportedOperationException("length ("+nodeListLength+") > 1");
		}
		else if (1 == nodeListLength)
		{
			Element expressionElement = (Element)nodeList.item(0);
			visRuleXMLExpressionLoader.setRuleExpression(visRule, expressionElement);
		}
	}
	
	/**
	 * Same attribute-or-single-element rule as loadRuleExpression, applied to nodeIdentifier, and
	 * run last.
	 */
	protected void loadNodeIdentifierExpression(VR visRule, Element element) throws Exception
	{
		String expression = xmlHelper.getAttribute(element, "nodeIdentifier");
		NodeList nodeList = element.getElementsByTagName("nodeIdentifier");
		int nodeListLength = nodeList.getLength();
		if ((null != expression)&&(nodeListLength > 0)) 
		{
			throw new UnsupportedOperationException("Only one of an nodeIdentifier attribute or child element can be specified");
		}
		if (null != expression)
		{
			visRuleStringExpressionLoader.setNodeIdentifierExpression(visRule, expression);
		}
		if (nodeListLength > 1)
		{
			throw new UnsupportedOperationException("length ("+nodeListLength+") > 1");
		}
		else if (1 == nodeListLength)
		{
			Element expressionElement = (Element)nodeList.item(0);
			visRuleXMLExpressionLoader.setNodeIdentifierExpression(visRule, expressionElement);
		}
	}

	/**
	 * Same rule applied to score; called between the rule and node-identifier expressions.
	 */
	protected void loadScoreExpression(VR visRule, Element element) throws Exception
	{
		String expression = xmlHelper.getAttribute(element, "score");
		NodeList nodeList = element.getElementsByTagName("score");
		int nodeListLength = nodeList.getLength();
		if ((null != expression)&&(nodeListLength > 0)) 
		{
			throw new UnsupportedOperationException("Only one of an score attribute or child element can be specified");
		}
		if (null != expression)
		{
			visRuleStringExpressionLoader.setScoreExpression(visRule, expression);
		}
		if (nodeListLength > 1)
		{
			throw new UnsupportedOperationException("length ("+nodeListLength+") > 1");
		}
		else if (1 == nodeListLength)
		{
			Element expressionElement = (Element)nodeList.item(0);
			visRuleXMLExpressionLoader.setScoreExpression(visRule, expressionElement);
		}
	}
	
}
