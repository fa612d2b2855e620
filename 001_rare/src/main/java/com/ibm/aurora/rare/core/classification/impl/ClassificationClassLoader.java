/*
 * Builds a classification class from a dom4j element. It reads the name, the abstract flag and the
 * type. It collects the templates declared under the "output" child and fills in any template ids
 * that only base classes supply. It gathers multi-valued attributes and then reads the parameter
 * tree against the merged base trees and the trees of the "uses" classes. An IOException from
 * template loading is logged when logging is enabled and always rethrown wrapped in a
 * RAREException. The protected methods are hooks a subclass can override to change how each part
 * is read.
 */
package com.ibm.aurora.rare.core.classification.impl;

import com.ibm.aurora.rare.IClassificationStreamer;
import com.ibm.aurora.rare.core.classification.IClassificationClass;
import com.ibm.aurora.rare.core.classification.IClassificationClassLoader;
import com.ibm.aurora.rare.core.classification.ITemplateRepository;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.core.parameter.ParentParameter;
import com.ibm.aurora.rare.core.parameter.ScopeParentParameter;
import com.ibm.aurora.rare.core.parameter.parameterFactory.ParameterFactory;
import com.ibm.aurora.rare.core.parameterparser.ParameterParsingHelper;
import com.ibm.aurora.rare.core.parameterparser.ParameterTreeReader;
import com.ibm.aurora.rare.core.template.ITemplate;
import com.ibm.aurora.rare.core.template.ParsedNode;
import com.ibm.aurora.rare.core.template.Template;
import com.ibm.aurora.rare.core.utils.XMLHelperD4J;
import com.ibm.aurora.rare.logging.LoggingManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;
import org.dom4j.Node;

public class ClassificationClassLoader implements IClassificationClassLoader
{
	/**
	 * Used to find the prefix that the element binds to this namespace, and passed to every
	 * attribute lookup that goes through getAttributeOrNull.
	 */
	protected static final String CLASSIFICATION_NAMESPACE_URI = "http://developer.cognos.com/rare/xmlns/classification/";

	private final ITemplateRepository mTemplateRepository;
	
	private final IClassificationStreamer mClassificationStreamer;
	
	private final ParameterFactory mParameterFactory;

	private final LoggingManager mLoggingManager;

	public ClassificationClassLoader(ITemplateRepository templateRepository, IClassificationStreamer classificationStreamer, ParameterFactory parameterFactory, LoggingManager loggingManager)
	{
		mTemplateRepository = templateRepository;
		mClassificationStreamer = classificationStreamer;
		mParameterFactory = parameterFactory;
		mLoggingManager = loggingManager;
	}

	/* (non-Javadoc)
	 * @see com.ibm.aurora.rare.core.classification.IClassificationClassLoader#load(org.dom4j.Element)
	 */
	@Override
	public IClassificationClass load(Element classElement) throws RAREException
	{
		// Passing null lists gives a class with no base or used classes; each null check below
		// skips its merge step for this case.
		return load(null, null, classElement);
	}

	@Override
	public IClassificationClass load(List<IClassificationClass> baseClassificationClassList, List<IClassificationClass> usesClassificationClassList, Element classElement) throws RAREException
	{
		// Every later child and attribute lookup uses this prefix, so the namespace must be
		// declared on or above classElement.
		String xmlns = XMLHelperD4J.lookupPrefix(CLASSIFICATION_NAMESPACE_URI, classElement);
		String classificationClassName = getName(xmlns, classElement); // Also sanity check here
		boolean isAbstract = getIsAbstract(xmlns, classElement);
		XMLHelperD4J xmlHelper = new XMLHelperD4J();
		try
		{
			Map<String, Template> templates = loadTemplates(xmlHelper, xmlns, classElement, classificationClassName);
			// putIfAbsent makes the class's own templates win over inherited ones, and earlier
			// bases win over later ones. For example, with own {table}, base1 {table} and base2
			// {table, chart}, the result is the own table plus base2's chart.
			if (null != baseClassificationClassList)
			{
				for (IClassificationClass baseClassificationClass : baseClassificationClassList)
					for (Template baseTemplate : baseClassificationClass.getTemplates())
						templates.putIfAbsent(baseTemplate.getId(), baseTemplate);
			}
			Map<String, Set<String>> classificationAttrs = getMultiValuedAttributes(xmlHelper, xmlns, classElement);
			// The parameter tree is read against the inherited templates as well, because they are
			// already in the map.
			ScopeParentParameter parameterTree = loadParameterTree(classificationAttrs, baseClassificationClassList, usesClassificationClassList, xmlns, classElement, templates.values());
			return new ClassificationClass(baseClassificationClassList, usesClassificationClassList, this, getType(xmlns, classElement), classificationClassName, classificationAttrs,
				parameterTree, templates, isAbstract, mLoggingManager);
		} catch (IOException e)
		{
			RAREException exception = new RAREException("failed loading classification class '" + classificationClassName + '\'', e);
			// The exception is thrown whether or not logging is possible; only the log entry
			// depends on canLog.
			if(mLoggingManager.canLog())
			{
				mLoggingManager.getLogger().error("Could not load the calssification class " + classificationClassName + " due to an IO error", exception);
			}
			throw exception;
		}
	}

	/**
	 * dom4j's getName gives the local tag name, so <bar> and <cls:bar> both give "bar". The xmlns
	 * argument is unused here but is available to overrides.
	 */
	protected String getType(String xmlns, Element classElement)
	{
		return classElement.getName();
	}

	protected String getName(String xmlns, Element classElement) throws RAREException
	{
		return ClassificationLoader.getName(xmlns, classElement, mLoggingManager);
	}

	protected boolean getIsAbstract(String xmlns, Element classElement) throws RAREException
	{
		return ClassificationLoader.getIsAbstract(xmlns, classElement);
	}

	/**
	 * The set is created on the first value for a name. Because values are kept in a set, a
	 * repeated value for the same name is stored once.
	 */
	protected static void addAttribute(Map<String, Set<String>> multiValuedAttributes, String name, String value)
	{
		Set<String> values = multiValuedAttributes.get(name);
		if (null == values)
		{
			values = new HashSet<String>();
			multiValuedAttributes.put(name, values);
		}
		values.add(value);
	}
	
	/**
	 * Each entry's set is replaced in place by an unmodifiable view before the map itself is
	 * wrapped, so callers can change neither the map nor any value set.
	 */
	protected static Map<String, Set<String>> makeUnmodifiableWrapper(Map<String, Set<String>> multiValuedAttributes)
	{
		for (Map.Entry<String, Set<String>> entry : multiValuedAttributes.entrySet())
			entry.setValue(Collections.unmodifiableSet(entry.getValue()));
		return Collections.unmodifiableMap(multiValuedAttributes);
	}
	
	/**
	 * Values are merged from the element's own XML attributes and from attributes/attribute/value
	 * children. For example, kind="x" on the element plus <attribute
	 * name="kind"><value>y</value></attribute> gives kind -> {x, y}. An attribute element without
	 * a name adds its values under a null key, which HashMap accepts.
	 */
	protected Map<String, Set<String>> getMultiValuedAttributes(XMLHelperD4J xmlHelper, String xmlns, Element classElement) throws RAREException
	{
		Map<String, Set<String>> multiValuedAttributes = new HashMap<String, Set<String>>();
		for (Map.Entry<String, String> entry : XMLHelperD4J.getAttributesFromNode(classElement).entrySet())
		{
			addAttribute(multiValuedAttributes, entry.getKey(), entry.getValue());
		}
		Element attributesElement = xmlHelper.getChildElement(classElement, "attributes", xmlns);
		if (null != attributesElement)
		{
			Collection<Element> attributeElements = XMLHelperD4J.getChildElements(attributesElement, "attribute", xmlns);
			for (Element attributeElement : attributeElements)
			{
				String attributeName = XMLHelperD4J.getAttributeOrNull(attributeElement, xmlns, CLASSIFICATION_NAMESPACE_URI, "name");
				Collection<Element> valueElements = XMLHelperD4J.getChildElements(attributeElement, "value", xmlns);
				for (Element valueElement : valueElements)
				{
					String valueText = valueElement.getText();
					addAttribute(multiValuedAttributes, attributeName, valueText);
				}
			}
		}
		return makeUnmodifiableWrapper(multiValuedAttributes);
	}
	
	protected ScopeParentParameter loadParameterTree(Map<String, Set<String>> classificationAttrs, List<IClassificationClass> baseClassificationClassList, List<IClassificationClass> usesClassificationClassList, String xmlns, Element classElement, Collection<Template> templates)
			throws RAREException
	{
		// Keyed by class name, so a later "uses" class with the same name replaces an earlier one.
		Map<String, ParentParameter> usedTrees = new HashMap<String, ParentParameter>();
		
		if(usesClassificationClassList != null)
		{
			for(IClassificationClass classificationClass : usesClassificationClassList)
			{
				usedTrees.put(classificationClass.getName(), classificationClass.getParameterTree());
			}
		}
		
		ParameterTreeReader treeReader = new ParameterTreeReader(mTemplateRepository, mClassificationStreamer,mParameterFactory, templates, usedTrees, mLoggingManager);
		
		ParentParameter baseParameterTree = null;
		if(null != baseClassificationClassList)
		{
			for(IClassificationClass baseClassificationClass : baseClassificationClassList)
			{
				// The base trees are folded left to right, starting from null. With no bases, the
				// reader gets a null base tree.
				baseParameterTree = (ParentParameter)ParameterParsingHelper.mergeTrees(baseParameterTree, baseClassificationClass.getParameterTree(), mLoggingManager);
			}
		}
				
		return treeReader.getVisParameterTree(classificationAttrs, null, new ParsedNode(xmlns, classElement), baseParameterTree);
	}

	/**
	 * Each child of "output" in the classification namespace becomes a template keyed by its local
	 * name, and a later child with the same name replaces an earlier one. Without a "template"
	 * attribute, the child itself is the template body. With one, the template is shared through
	 * the repository under the attribute's value, and the factory runs only when the repository
	 * has no entry for it. Results that are not Template instances are left out of the map.
	 */
	protected  Map<String, Template> loadTemplates(XMLHelperD4J xmlHelper, String xmlns, Element classElement, String classificationClassName) throws RAREException, IOException
	{
		Map<String, Template> result = new HashMap<String, Template>();
		Element outputElement = xmlHelper.getChildElement(classElement, "output", xmlns);
		if (null != outputElement)
		{
			Iterator<Element> childItr = outputElement.elementIterator();
			while (childItr.hasNext())
			{
				Element outputChildElement = childItr.next();
				if (Node.ELEMENT_NODE == outputChildElement.getNodeType() && XMLHelperD4J.checkNamespace(outputChildElement, xmlns))
				{
					String templateAttribute = XMLHelperD4J.getAttributeOrNull(outputChildElement, xmlns, CLASSIFICATION_NAMESPACE_URI, "template");
					String templateId = outputChildElement.getName();
					
					// This attribute is read without a namespace. Only "true" in any letter case
					// enables suppression, and an absent attribute means false.
					boolean suppressWhiteSpace = outputChildElement.attribute("suppressWhiteSpaceContent") != null ? outputChildElement.attribute("suppressWhiteSpaceContent").getValue().equalsIgnoreCase("true") : false;
					
					// The factory is built for every child but is used only when a template
					// attribute is present.
					ITemplateRepository.ITemplateFactory templateFactory =  newTemplateFactoryForChildElement(templateId, outputChildElement, templateAttribute);
					ITemplate template;
					if (null == templateAttribute)
					{
						template = new Template(templateId, outputChildElement, mParameterFactory, mTemplateRepository,mClassificationStreamer,  mLoggingManager, suppressWhiteSpace);
					}
					else
					{
						// The repository is keyed by the attribute value, not by templateId. A
						// cached template therefore keeps the id of the child that first created
						// it, while this map still stores it under this child's name.
						template = mTemplateRepository.getOrCreateTemplate(templateAttribute, templateFactory);
					}
					if(template != null && Template.class.isInstance(template))
					{
						result.put(templateId, (Template)template);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * The returned factory loads a separate template file named by templateAttribute. A null
	 * stream, which a streamer returns for a missing file, is logged and raised as a
	 * RAREException.
	 */
	protected  ITemplateRepository.ITemplateFactory newTemplateFactoryForChildElement(final String templateId, final Element outputChildElement, final String templateAttribute)
	{
		return new ITemplateRepository.ITemplateFactory()
		{
			@Override
			public Template createTemplate() throws RAREException, IOException
			{
				InputStream is = mClassificationStreamer.getTemplateStream(templateAttribute);
				if (null == is)
				{
					RAREException exception = new RAREException("Template '" + templateAttribute + "' not found by " + mClassificationStreamer);
					if(mLoggingManager.canLog())
					{
						mLoggingManager.getLogger().error("The template " + templateAttribute + " does not exist at the provided path", exception);
					}
					throw exception;
				}
				Element templateRoot = XMLHelperD4J.parseXMLStream(is);
				
				// Here the whitespace flag comes from the loaded file's root element, not from the
				// output child that referenced it.
				boolean suppressWhiteSpace = templateRoot.attribute("suppressWhiteSpaceContent") != null ? templateRoot.attribute("suppressWhiteSpaceContent").getValue().equalsIgnoreCase("true") : false;
				
				return new Template(templateId, templateRoot, mParameterFactory, mTemplateRepository, mClassificationStreamer, mLoggingManager, suppressWhiteSpace);
			}
		};
	}
}
