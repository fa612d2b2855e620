/*
 * Finds a named container element inside an XML report input and registers it in the root scope
 * under the input name "V5Container". The two-argument constructor loads the inputs through the
 * parent and then runs extractContainer. That method first looks for an input whose "name"
 * attribute equals the container name and moves it to "V5Container". If "V5Container" is still
 * empty, it searches the input stored under a null name with getContainerFromV5Input. The XPath
 * lookup is public so that V5OutputManager can find the same container in a copied document.
 */
package com.ibm.aurora.v5viscoach;

import com.ibm.aurora.visCoach.XMLInputExtensions.XMLInputManager;
import com.ibm.aurora.visCoach.XMLInputExtensions.XMLInputScopeObject;
import com.ibm.aurora.visCoach.core.utils.xmlHelper;

import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

public class V5InputManager extends XMLInputManager
{
	///
	/// Constructors
	///
	
	public V5InputManager(String containerName)
	{
		// No extraction runs here; the name is only kept for later getContainerFromV5Input calls.
		_containerName = containerName;
	}

	public V5InputManager(List<String> inputs, String containerName)
	{
		super(inputs);
		_containerName = containerName;
		// This must come after super(inputs), so that the root scope already holds the inputs it
		// scans.
		extractContainer();
	}
	
	
	///
	/// Public Methods
	///

	public Node getContainerFromV5Input(Node v5Input)
	{
		XPathFactory xPathFactory = XPathFactory.newInstance();
	    XPath xpath = xPathFactory.newXPath ( );
	    // The container name is bound as an XPath variable rather than concatenated into the expression
	    xpath.setXPathVariableResolver(variableName -> _containerName);
	    Node container = null;
	    try
	    {
	    	// The resolver ignores the variable name, so $containerName resolves to
	    	// _containerName. The path matches any element directly under a contents element
	    	// inside a page body.
	    	XPathExpression contentNodeXPathExpression = xpath.compile("layouts/layout/reportPages/descendant::page/pageBody/descendant::contents/*[@name=$containerName]");
	    	container = xmlHelper.resolveNodeXpath(v5Input, contentNodeXPathExpression);
	    }
	    catch (XPathExpressionException e)
	    {
	    	// If the expression fails to compile, the trace is printed and null is returned.
	    	e.printStackTrace();
	    }		
		return container;
	}
	
	
	///
	/// Private Methods
	///
	
	private void extractContainer()
	{
		XMLInputScopeObject xmlInputScopeObject = (XMLInputScopeObject) this.getRootScope();
		
		String containerInputName = null;
		for( String inputName : xmlInputScopeObject.getInputNames() )
		{
			Node input = xmlInputScopeObject.getInput(inputName);
			// When several inputs match, the last one scanned is the one moved.
			if (_containerName.equals(xmlHelper.getAttribute(input, "name")))
			{
				containerInputName = inputName;
			}
		}
		
		if (containerInputName != null) 
		{
			xmlInputScopeObject.moveInput(containerInputName, "V5Container");
		}
		
		// This covers the case where no input matched by name. The container is then searched
		// inside the null-named input.
		if (xmlInputScopeObject.getInput("V5Container") == null)
		{
			Node v5Root = xmlInputScopeObject.getInput(null);
			Node container = getContainerFromV5Input(v5Root);
			if (container != null) 
			{
				xmlInputScopeObject.setInput("V5Container", container);				
			}
		}	
	}
	
	
	///
	/// Private member fields
	///
		
	private String _containerName;
}
