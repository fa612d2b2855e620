/*
 * Reads a report specification, given as a parsed dom4j document or as XML text, and registers its
 * target container element as the "spec" scope of the root input scope list. The constructor
 * records the container name first, then picks the report-schema namespace from the root element,
 * then locates the container with a variable-bound XPath. It keeps the whole document so output
 * code can later clone it and find the same container again with getContainerFromV5Input.
 */
package com.ibm.aurora.rare.vcv5lib.input;

import com.ibm.aurora.rare.core.exception.XMLParsingException;
import com.ibm.aurora.rare.core.utils.XMLHelperD4J;
import com.ibm.aurora.rare.logging.ELogLevel;
import com.ibm.aurora.rare.logging.ILogger;
import com.ibm.aurora.rare.logging.LoggingManager;
import com.ibm.aurora.rare.smdrules.input.AssociativeModelInputManager;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;
import com.ibm.cognos.aurora.api.model.IAssociativeModel;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.XPath;
import org.jaxen.SimpleVariableContext;

public class V5InputManager extends AssociativeModelInputManager
{
	/**
	 * Key under which the container's XMLScopeObject is stored in the root scope list and later
	 * looked up by parameters.
	 */
	public static final String INPUT_SCOPE_TYPE_SPEC = "spec";

	private Document _v5 = null;

	public V5InputManager(IAssociativeModel model, Document v5Input, String containerName) throws XMLParsingException
	{
		this(model,v5Input,containerName,null);
	}

	public V5InputManager(IAssociativeModel model, Document v5Input, String containerName, ILogger logger) throws XMLParsingException
	{
		// The second argument is passed as null, and the input is held in this subclass's own
		// fields instead.
		super(model,null,logger);
		
		final LoggingManager loggingManager = this.getLoggingManager();
		// At INFO level the entire input document is serialized into the log, which can be large.
		if(loggingManager.canLog(ELogLevel.INFO))
		{
			XMLHelperD4J xmlHelper = new XMLHelperD4J();
			loggingManager.getLogger().beginSection("V5InputManager Initializing");

			loggingManager.getLogger().info("Container name: " + containerName);
			loggingManager.getLogger().beginSection("V5");
			loggingManager.getLogger().info(xmlHelper.docToString(v5Input));
			loggingManager.getLogger().endSection("V5");
		}

		// Must be assigned before getContainerFromV5Input runs below, because the XPath variable
		// is read from this field.
		_containerName = containerName;
		_v5 = v5Input;

		// Compute namespace
		Element rootNode = _v5.getRootElement();
		// Only namespaces declared on the root element are checked, and the first whose URI starts
		// with the report-schema prefix wins; if none match, _namespace stays null and output
		// namespace fixup is skipped.
		List<Namespace> decls = rootNode.declaredNamespaces();
		for (Namespace ns : decls)
		{
			if (ns.getURI().indexOf("http://developer.cognos.com/schemas/report/") == 0)
			{
				_namespace = ns;
				break;
			} 
		}

		// Initialize root scope
		((InputScopeList)getRootScope()).putScope(V5InputManager.INPUT_SCOPE_TYPE_SPEC, new XMLScopeObject(this,getContainerFromV5Input(v5Input)) );

		if(loggingManager.canLog(ELogLevel.INFO))
		{
			loggingManager.getLogger().endSection("V5InputManager Initializing");
		}
	}

	public V5InputManager(IAssociativeModel model, String v5Input, String containerName) throws XMLParsingException
	{
		this(model,v5Input,containerName,null);
	}

	public V5InputManager(IAssociativeModel model, String v5Input, String containerName, ILogger logger) throws XMLParsingException
	{
		this(model,XMLHelperD4J.getParsedDocument(v5Input),containerName,logger);
	}

	public Element getContainerFromV5Input(Document v5Input) throws XMLParsingException
	{
		// Goes from the report element through layouts, layout and reportPages to any nested page,
		// its pageBody, any nested contents, and finally any descendant whose name attribute
		// equals the container name; local-name() tests make those steps ignore namespace
		// prefixes.
		String xpath = "report/*[local-name() = 'layouts']/*[local-name() = 'layout']/" +
				"*[local-name() = 'reportPages']/descendant::*[local-name() = 'page']/" +
				"*[local-name() = 'pageBody']/descendant::*[local-name() = 'contents']/" +
				"descendant::*[@name=$containerName]";

		XPath containerPath = DocumentHelper.createXPath(xpath);
		SimpleVariableContext variables = new SimpleVariableContext();
		// Binding the name as an XPath variable rather than splicing it into the string keeps
		// quotes in names from breaking the expression.
		variables.setVariableValue("containerName", _containerName);
		containerPath.setVariableContext(variables);
		// Returns the first match in document order, or null when no element carries that name.
		return (Element)containerPath.selectSingleNode(v5Input);
	}

	public Document getV5()
	{
		return _v5;
	}

	public Namespace getV5Namespace()
	{
		return _namespace;
	}
	private Namespace _namespace = null;
	private String _containerName;
}
