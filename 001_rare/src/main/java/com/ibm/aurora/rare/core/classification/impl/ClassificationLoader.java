/*
 * Builds a classification from XML. load opens the classification stream, parses its root element,
 * reads the version and turns each child element into a classification class, and it closes the
 * stream whether this succeeds or fails. Classes from the preloaded classifications go into the
 * name map first. Each child element is given to a loader chosen by its element name, with a
 * default loader as fallback. Classes named in "extends" and "uses" attributes are built on demand
 * by loadClass and loadBaseClass, which call each other and share one map, so each class is built
 * only once.
 */
package com.ibm.aurora.rare.core.classification.impl;

import com.ibm.aurora.rare.IClassificationStreamer;
import com.ibm.aurora.rare.core.classification.IClassification;
import com.ibm.aurora.rare.core.classification.IClassificationClass;
import com.ibm.aurora.rare.core.classification.IClassificationClassLoader;
import com.ibm.aurora.rare.core.classification.IClassificationLoader;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.core.utils.TreeWriter;
import com.ibm.aurora.rare.core.utils.XMLHelperD4J;
import com.ibm.aurora.rare.logging.ELogLevel;
import com.ibm.aurora.rare.logging.LoggingManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.dom4j.Element;
import org.dom4j.Node;

public class ClassificationLoader implements IClassificationLoader
{

	/**
	 * Version given to a classification whose root element has no "version" attribute or an empty
	 * one.
	 */
	public static final String CLASSIFICATION_DEFAULT_VERSION = "1";

	private final IClassificationStreamer mStreamer;
	
	private final IClassificationClassLoader mDefaultClassificationClassLoader;
	
	/**
	 * Keyed by the name of a child element. Element types not found here use the default loader.
	 */
	private final Map<String, IClassificationClassLoader> mClassificationClassLoaders;

	private final LoggingManager mLoggingManager;

	public ClassificationLoader(IClassificationStreamer streamer, IClassificationClassLoader defaultClassificationClassLoader, Map<String, IClassificationClassLoader> classificationClassLoaders, LoggingManager loggingManager )
	{
		mStreamer = streamer;
		mClassificationClassLoaders = classificationClassLoaders;
		mDefaultClassificationClassLoader = defaultClassificationClassLoader;
		mLoggingManager = loggingManager;
	}

	@Override
	public IClassification load(Set<IClassification> preloadedClassifications) throws IOException, RAREException
	{
		// The stream is opened before the try, so a failed open leaves nothing to close. Once the
		// stream is open, the finally block closes it whether parsing and class loading succeed or
		// throw.
		InputStream classificationStream = mStreamer.getClassificationStream();
		try
		{
			Element classificationElement = XMLHelperD4J.parseXMLStream(classificationStream);
			String xmlns = null; //use the parser default value (we are matching by local element names)
			return new Classification(getVersion(classificationElement), getClasses(preloadedClassifications, classificationElement, xmlns));
		}
		finally
		{
			classificationStream.close();
		}
	}

	/**
	 * Reads the required "name" attribute of a class element. A missing or empty value is logged
	 * as an error when logging is enabled and then thrown, so callers never receive null or "".
	 */
	public static String getName(String xmlns, Element classElement, LoggingManager loggingManager) throws RAREException
	{
		String result = XMLHelperD4J.getAttributeOrNull(classElement, xmlns, ClassificationClassLoader.CLASSIFICATION_NAMESPACE_URI, "name");
		if (null == result || result.isEmpty())
		{
			RAREException exception = new RAREException("The classification is missing the 'name' attribute or the 'name' attribute is empty");
			if(loggingManager.canLog())
			{
				loggingManager.getLogger().error("The class being loaded does not have a name attribute", exception);
			}
			throw exception;
		}
		return result;
	}

	/**
	 * Only the exact text "true" marks a class as abstract. A missing or empty attribute, or any
	 * other value such as "TRUE" or "yes", gives false.
	 */
	public static boolean getIsAbstract(String xmlns, Element classElement)
	{
		String result = XMLHelperD4J.getAttributeOrNull(classElement, xmlns, ClassificationClassLoader.CLASSIFICATION_NAMESPACE_URI, "abstract");
		if (null == result || result.isEmpty())
			return false;
		else
			return result.equals("true");
	}

	private static String getVersion(Element classificationElement)
	{
		// Looks up the attribute by its plain name rather than through the namespace-aware helper.
		// version="2" gives "2", while no attribute or version="" gives the default "1".
		String version = classificationElement.attribute("version") != null ? classificationElement.attribute("version").getValue() : "";
		if (version.isEmpty())
			version = CLASSIFICATION_DEFAULT_VERSION;
		return version;
	}

	/**
	 * goes through the XML file and creates a Map matching the class names on the 
	 * left to the IClassification objects on the right.
	 */
	private Map<String, IClassificationClass> getClasses(Set<IClassification> preloadedClassifications, Element classificationElement, String xmlns) throws RAREException
	{
		Map<String, IClassificationClass> classes = new HashMap<String, IClassificationClass>();

		// Load preloaded classes as base classes and remember their names to
		// insure override doesn't break other classes
		loadPreloadClassificationClasses(classes, preloadedClassifications);

		XMLHelperD4J xmlHelper = new XMLHelperD4J();

		// Sanity check - look for classes with duplicate names
		Set<String> loadedClassNamesForSanity = new HashSet<String>(classes.keySet());
		Iterator<Element> childItr = classificationElement.elementIterator();
		while (childItr.hasNext())
		{
			Node child = childItr.next();
			if (Node.ELEMENT_NODE == child.getNodeType())
			{
				Element childElement = (Element) child;
				String className = getName(xmlns, childElement, mLoggingManager);
				if (!loadedClassNamesForSanity.add(className))
				{
					RAREException exception = new RAREException("Duplicate classification class with name '" + className + '\'');
					if(mLoggingManager.canLog())
					{
						mLoggingManager.getLogger().error("The classifications being loaded contains more than one class with the same name: " + className, exception);
					}
					throw exception;
				}
				
				//getting class loader
				IClassificationClassLoader classificationClassLoader = getClassificationClassLoader(childElement.getName());
				
				
				
				// getClassificationClassLoader falls back to the default loader, so this is false
				// only when the default itself is null. In that case the element's name is still
				// checked but no class is built.
				if (null != classificationClassLoader)
				{
					// The sections opened here are closed in the block after loadClass under the
					// same DEBUG check, so the two checks must stay identical or the sections will
					// not pair up.
					if(mLoggingManager.canLog(ELogLevel.DEBUG))
					{
						mLoggingManager.getLogger().beginSection("Processing Class");
						mLoggingManager.getLogger().debug("Class name: " + className);
					}
					
					// on demand loading of classes -> If you reach out to a class not defined before, create it.
					IClassificationClass classificationClass = loadClass(xmlHelper, className, classificationElement, childElement, classificationClassLoader, classes, xmlns);
					
					
					// The tree comes from the class returned by loadClass, which may have been
					// built earlier as a base of another class.
					if(mLoggingManager.canLog(ELogLevel.DEBUG))
					{
						mLoggingManager.getLogger().beginSection("Parameter Tree");
						mLoggingManager.getLogger().debug(TreeWriter.writeTree(classificationClass.getParameterTree()));
						mLoggingManager.getLogger().endSection("Parameter Tree");
						mLoggingManager.getLogger().endSection("Processing Class");
					}
				}
			}
		}
		return classes;
	}

	private IClassificationClassLoader getClassificationClassLoader(String type)
	{
		// A type with no entry gives null from the map, which sends it to the default loader.
		IClassificationClassLoader classificationClassLoader = mClassificationClassLoaders.get(type);
		if (classificationClassLoader == null)
		{
			classificationClassLoader = mDefaultClassificationClassLoader;
		}
		return classificationClassLoader;
	}

	private void loadPreloadClassificationClasses(Map<String, IClassificationClass> classes, Set<IClassification> preloadedClassifications)
	{
		// put replaces an earlier value, so when two preloaded classifications define the same
		// class name, the one iterated last wins.
		for (IClassification classification : preloadedClassifications)
		{
			for (IClassificationClass classificationClass : classification.getClasses())
			{
				classes.put(classificationClass.getName(), classificationClass);
			}
		}
	}

	/**
	 * Loads the class or retrieves the previously loaded one
	 */
	private IClassificationClass loadClass(XMLHelperD4J xmlHelper, String className, Element classificationElement, Element childElement,
			IClassificationClassLoader classificationClassLoader, Map<String, IClassificationClass> classes, String xmlns) throws RAREException
	{
		// loadClass() for one IClassificationClass might call loadClass() for other IClassificationClass objects, either for a base class that it needs to 
		// inherit from, or to access the parameter tree of a 'used' classification class. Remember the ones we've created, and check if
		// one already exists before going through the load() call. It can be expensive to load a class.
		IClassificationClass classificationClass = classes.get(className);
		// The class is added to the map only after the loader returns, which comes after all of
		// its bases have been loaded.
		if (null == classificationClass)
		{
			// Base classes from "extends" are resolved before those from "uses", and both lists
			// are complete before load runs. Resolving either list can build further classes and
			// add them to the map.
			List<IClassificationClass> baseClassificationClassList = loadBaseClass(xmlHelper, classificationElement, childElement, classificationClassLoader, classes, xmlns, "extends");
			List<IClassificationClass> usesClassificationClassList = loadBaseClass(xmlHelper, classificationElement, childElement, classificationClassLoader, classes, xmlns, "uses");
			classificationClass = classificationClassLoader.load(baseClassificationClassList, usesClassificationClassList, childElement);
			// Storing the class here lets later iterations of getClasses and later base lookups
			// reuse it instead of loading it again.
			classes.put(className, classificationClass);
		}
		return classificationClass;
	}
	
	private List<IClassificationClass> loadBaseClass(XMLHelperD4J xmlHelper, Element classificationElement, Element childElement, IClassificationClassLoader classificationClassLoader,
	Map<String, IClassificationClass> classes, String xmlns, String extendsAttr) throws RAREException
	{
		List<IClassificationClass> baseClassificationClassList = new ArrayList<IClassificationClass>();
		
		// extendsAttr is either "extends" or "uses", so the same code resolves both kinds of
		// reference.
		String baseClassNames = XMLHelperD4J.getAttributeOrNull(childElement, xmlns, ClassificationClassLoader.CLASSIFICATION_NAMESPACE_URI, extendsAttr);
		if (null != baseClassNames && !baseClassNames.isEmpty())
		{
			// For "Base,Mixin" the list becomes [Base, Mixin] in that order. Empty pieces from
			// ",," produce no tokens, but spaces are kept, so "Base, Mixin" looks up " Mixin".
			StringTokenizer dataTokenizer = new StringTokenizer(baseClassNames, ",", false);
			while (dataTokenizer.hasMoreElements())
			{
				String baseClassName = dataTokenizer.nextToken();
				// Preloaded classes and classes already built are found here, without searching
				// the XML.
				IClassificationClass baseClassificationClass = classes.get(baseClassName);
				
				if (null == baseClassificationClass)
				{
					// Only sibling elements with the same element name as the child are searched,
					// matched on their "name" attribute. A base class must therefore be of the
					// same element type.
					Element baseClassElement = xmlHelper.getChildElementWithAttribute(classificationElement, childElement.getName(), "name", baseClassName, xmlns, false);
					if (null == baseClassElement)
					{
						// The name is read again only to build the error message.
						String name = XMLHelperD4J.getAttributeOrNull(childElement, xmlns, ClassificationClassLoader.CLASSIFICATION_NAMESPACE_URI, "name");
						RAREException exception = new RAREException("Base class '" + baseClassName + "' cannot be found for '" + name + "'.");
						if(mLoggingManager.canLog())
						{
							mLoggingManager.getLogger().error("The class " + name + " extends from a non existant class: " + baseClassName, exception);
						}
						throw exception;
					}
					// The current child's loader is passed on. The base element has the same
					// element name, so this is the loader that getClassificationClassLoader would
					// pick for it anyway.
					baseClassificationClass = loadClass(xmlHelper, baseClassName, classificationElement, baseClassElement, classificationClassLoader, classes, xmlns);
				}
				baseClassificationClassList.add(baseClassificationClass);
			}
		}
		return baseClassificationClassList;
	}
}
