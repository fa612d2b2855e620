/*
 * Produces the final report for the "default" output by splicing a resolved template into a copy
 * of the input specification in place of the named container. Each call clones the stored input
 * document, adds the report namespace to the template text when it is missing, parses it, finds
 * the container in the clone and replaces it at the same position among its parent's child
 * elements. Other output names go to the superclass.
 */
package com.ibm.aurora.rare.vcv5lib.output;

import com.ibm.aurora.rare.core.exception.OutputResolutionException;
import com.ibm.aurora.rare.core.exception.XMLParsingException;
import com.ibm.aurora.rare.core.utils.XMLHelperD4J;
import com.ibm.aurora.rare.logging.ELogLevel;
import com.ibm.aurora.rare.logging.ILogger;
import com.ibm.aurora.rare.logging.LoggingManager;
import com.ibm.aurora.rare.smdrules.output.LocalizableOutputManager;
import com.ibm.aurora.rare.vcv5lib.input.V5InputManager;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;

public class V5OutputManager extends LocalizableOutputManager
{
	/**
	 * Source of the original document, its report namespace and the container lookup.
	 */
	private final V5InputManager _inputManager;
	public static final String OUTPUT_V5 = "default";

	/**
	 * Constructor
	 * @param inputManager
	 * @param locale
	 */
	public V5OutputManager(V5InputManager inputManager, String locale)
	{
		this(inputManager,locale,null);
	}

	@SuppressWarnings("nls")
	public V5OutputManager(V5InputManager inputManager, String locale, ILogger logger)
	{
		super(locale,"vcv5lib",logger);

		final LoggingManager loggingManager = this.getLoggingManager();
		if(loggingManager.canLog(ELogLevel.INFO))
		{
			loggingManager.getLogger().beginSection("V5OutputManager Initializing");
		}

		_inputManager = inputManager;

		if(loggingManager.canLog(ELogLevel.INFO))
		{
			loggingManager.getLogger().endSection("V5OutputManager Initializing");
		}	
	}

	
	@Override
	public StringBuilder resolveOutput(StringBuilder resolvedTemplate, String outputName) throws OutputResolutionException
	{
		if(OUTPUT_V5.equals(outputName))
		{
			Document copyOfInputDocument = getCopyOfV5InputDocument();
			try
			{
				// An empty template skips the splice, so the unchanged copy of the input is
				// returned.
				if(resolvedTemplate.length() != 0)
				{
					Element resolvedTemplateNode = XMLHelperD4J.getParsedDocument(fixupNamespace(resolvedTemplate).toString()).getRootElement();
					if (resolvedTemplateNode != null)
					{
						// The lookup runs on the copy, so the replaced node belongs to the
						// document that is serialized.
						final Element containerNode = _inputManager.getContainerFromV5Input(copyOfInputDocument);
						if(containerNode == null)
						{
							throw new OutputResolutionException("Unable to find the container in the V5Document");
						}
						// Detaching frees the element from its freshly parsed document so it can
						// be attached to the copy.
						resolvedTemplateNode.detach();
						resolvedTemplateNode.setDocument(copyOfInputDocument);
						final Element containerParent = containerNode.getParent();
						// dom4j's elements() list is backed by the parent, so the remove and add
						// below edit the tree directly and keep the container's position.
						final List<Element> childList = containerParent.elements();
						final int index = childList.indexOf(containerNode);
						if(index == -1)
						{
							throw new OutputResolutionException("Unable to add newchild to V5Document");
						}

						childList.remove(index);
						childList.add(index, resolvedTemplateNode);
					}
				}
				return new StringBuilder(copyOfInputDocument.asXML());
			} 
			catch (XMLParsingException e)
			{
				throw new OutputResolutionException(e);
			}
		}

		return super.resolveOutput(resolvedTemplate, outputName);

	}

	/**
	 * Mutates and returns the same builder: when the namespace URI is non-empty and appears
	 * nowhere in the text, an xmlns declaration is inserted just before the first '>'. For
	 * example, <list name="a"> becomes <list name="a" xmlns="URI">, so the template lands in the
	 * same namespace as the document.
	 */
	private StringBuilder fixupNamespace(StringBuilder input)
	{
		final Namespace namespace = _inputManager.getV5Namespace();
		if (namespace != null)
		{
			String nsuri = namespace.getURI();
			if (nsuri != null && !nsuri.isEmpty())
			{
				if (input.indexOf(nsuri) == -1)
				{
					int idx = input.indexOf(">");
					input.insert(idx, " xmlns=\"" + nsuri + "\"");
				}
			}
		}
		return input;
	}

	/**
	 * Cloning leaves the input manager's document untouched, so repeated resolveOutput calls each
	 * start from the original.
	 */
	private Document getCopyOfV5InputDocument()
	{
		Document v5Doc = _inputManager.getV5();
		return (Document)v5Doc.clone();
	}
}
