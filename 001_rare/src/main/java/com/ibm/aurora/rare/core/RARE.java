/*
 * Hosts the ranking and resolution engine: classification data, rules and parameter factories are
 * loaded into one instance, and the per-caller work goes through handles made by initializeHandle.
 * getRanked walks the non-abstract classes under a tag, builds or reuses each class's variation
 * tree, enumerates its variation keys and turns them into sorted entries. resolve maps an entry
 * back to its class, resolves the variation tree for the entry's key and fills the class template
 * for an output tag. Variation trees and resolved trees are cached on the handle, so ranking and
 * resolving with the same handle share that work. The classification field stays null until
 * addClassification has run, and getRanked and resolve dereference it.
 */
package com.ibm.aurora.rare.core;

import com.ibm.aurora.rare.IClassificationEntry;
import com.ibm.aurora.rare.IClassificationStreamer;
import com.ibm.aurora.rare.IIndividualParameterFactory;
import com.ibm.aurora.rare.IInputManager;
import com.ibm.aurora.rare.IOutputManager;
import com.ibm.aurora.rare.IRARE;
import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.classification.IClassification;
import com.ibm.aurora.rare.core.classification.IClassificationClass;
import com.ibm.aurora.rare.core.classification.IClassificationClassLoader;
import com.ibm.aurora.rare.core.classification.IClassificationLoader;
import com.ibm.aurora.rare.core.classification.ITemplateRepository;
import com.ibm.aurora.rare.core.classification.impl.ClassificationClassLoader;
import com.ibm.aurora.rare.core.classification.impl.ClassificationLoader;
import com.ibm.aurora.rare.core.classification.impl.TemplateRepository;
import com.ibm.aurora.rare.core.exception.CancelException;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.core.exception.XMLParsingException;
import com.ibm.aurora.rare.core.parameter.ScopeParentParameter;
import com.ibm.aurora.rare.core.parameter.parameterFactory.ParameterFactory;
import com.ibm.aurora.rare.core.rule.IRule;
import com.ibm.aurora.rare.core.rule.RulesLibrary;
import com.ibm.aurora.rare.core.rule.impl.JavaRuleFactory;
import com.ibm.aurora.rare.core.rule.impl.XMLRulesLoader;
import com.ibm.aurora.rare.core.template.Template;
import com.ibm.aurora.rare.core.utils.TreeWriter;
import com.ibm.aurora.rare.core.variationengine.ParameterVariationTreeProducer;
import com.ibm.aurora.rare.core.variationengine.VariationKeyScorePair;
import com.ibm.aurora.rare.core.variationengine.VariationTree;
import com.ibm.aurora.rare.core.variationengine.VariationTreeResolver;
import com.ibm.aurora.rare.core.variationengine.VariationsSerializationsEnumerator;
import com.ibm.aurora.rare.logging.ELogLevel;
import com.ibm.aurora.rare.logging.ILogger;
import com.ibm.aurora.rare.logging.LoggingManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class RARE implements IRARE
{
    public RARE() throws Exception
    {
        this(null);
    }
    
    /**
     * Builds the shared parameter factory, template repository and empty rules library once. The
     * classification is not loaded here and must be added through addClassification before ranking
     * or resolving.
     */
    public RARE( ILogger iLogger) throws Exception
    {
        mLoggingManager = new LoggingManager(iLogger);
    
        mClassification = null;
        
        mParameterFactory = makeParameterFactory(mLoggingManager);

        mTemplateRepository = new TemplateRepository(mLoggingManager);
        
        mRules = new RulesLibrary();
        
        if ( mLoggingManager.canLog(ELogLevel.INFO) )
        {
            mLoggingManager.getLogger().info("RARE instance initialized");   
        }	
    }

    
	/**
	 * Uses the instance's own logging manager for the handle.
	 */
	@Override
	public IVariationsInitializationHandle initializeHandle(IInputManager inputManager, IOutputManager outputManager)
	{
        return initializeHandle(inputManager, outputManager, mLoggingManager);
	}

    /**
     * The new handle carries its own logging manager, which getRanked and resolve use in place of
     * the instance one; this method still logs through the instance manager.
     */
    @Override
    public IVariationsInitializationHandle initializeHandle( IInputManager inputManager, IOutputManager outputManager
                                                           , LoggingManager loggingManager)
    {
        if ( mLoggingManager.canLog(ELogLevel.INFO) )
        {
            mLoggingManager.getLogger().info("initializeHandle called with parameters (inputManager class = " + inputManager.getClass().getName() + 
                                             "  outputManager class = " + outputManager.getClass().getName() + ")");   
        }  

        return new VariationsInitializationHandle( inputManager, outputManager, loggingManager);
    }

	/**
	 * Returns either one entry per matching class (the first enumerated variation) or every
	 * variation of every matching class when includeAllVariations is true, sorted together by the
	 * entries' natural ordering. A null filter counts as satisfied, so passing null for both
	 * filters keeps every non-abstract class.
	 */
	@Override
	public List<IClassificationEntry> getRanked(
			IVariationsInitializationHandle iHandle, String classificationClassTag,
			Map<String, Set<String>> attributesFilter,
			Set<String> resolvableOutputTagFilter, boolean includeAllVariations)
			throws RAREException
	{
	    // The handle must be one created by initializeHandle, because the cache and logging
	    // methods used below exist only on the concrete class.
	    VariationsInitializationHandle handle = (VariationsInitializationHandle)iHandle;	
		
	    LoggingManager loggingManager = handle.getLoggingManager();

        if ( loggingManager.canLog(ELogLevel.INFO) )
        {
            loggingManager.getLogger().beginSection("getRanked");
        
            loggingManager.getLogger().info("getRanked called with parameters (classificationClassTag = " + classificationClassTag + 
                                            ", attributesFilter = " + attributesFilter + 
                                            ", resolvableOutputTagFilter = " + resolvableOutputTagFilter  +
                                            ", includeAllVariations = " + includeAllVariations + ")");
        }
		
	    try 
		{
			List<IClassificationEntry> satisfiedEntries = new ArrayList<IClassificationEntry>();
			
			for ( IClassificationClass classificationClass : mClassification.getClasses(classificationClassTag) ) 
			{
			    // Cancellation is checked once per class before any work for it, so a class
			    // already being processed runs to the end first.
			    if (iHandle.isCanceled())
                {
                    throw new CancelException();
                }
				
				// Skip abstract classes
				if ( classificationClass.isAbstract() ) continue;
				
				boolean satisfiesAttributeFilters = attributesFilter == null || classificationClass.satisfiesAttributeFilters(attributesFilter);
				boolean satisfiesOutputFilters = resolvableOutputTagFilter == null || classificationClass.satisfiesOutputFilters(resolvableOutputTagFilter);

				if ( satisfiesAttributeFilters && satisfiesOutputFilters )
				{
				    String className = classificationClass.getName();

	                if ( loggingManager.canLog(ELogLevel.DEBUG) )
	                {
	                    loggingManager.getLogger().debug("Processing Class: " + classificationClass.getName());
	                }
	                
		            // Reuses the tree cached on the handle for this class name, or builds and
		            // caches it; a null result means the input cannot drive this class and it is
		            // skipped.
		            VariationTree variationTree = getVariationTree(handle, classificationClass);

                    if ( variationTree != null )
					{
	                    if ( loggingManager.canLog(ELogLevel.DEBUG) )
	                    {
    		                loggingManager.getLogger().beginSection("Variation Tree");
    						loggingManager.getLogger().debug(TreeWriter.writeTree(variationTree.getRoot()));
    						loggingManager.getLogger().endSection("Variation Tree");
	                    }

	                    // The flag is true exactly when only the best variation is wanted, so the
	                    // enumerator receives the inverse of includeAllVariations.
	                    List<VariationKeyScorePair> variations = VariationsSerializationsEnumerator.getVariationKeys(handle, variationTree.getRoot(), !includeAllVariations); 
	                    
	                    if ( loggingManager.canLog(ELogLevel.DEBUG) )
	                    {
    						// debug only
                            for ( VariationKeyScorePair keyScorePair : variations )
                            {
                                loggingManager.getLogger().beginSection("Variation processed");
    
                                // Besides logging, resolving each variation here stores its
                                // resolved tree on the handle, so a later resolve with the same
                                // entry finds it cached.
                                IClassificationEntry entry = createEntry(handle, className, classificationClassTag, keyScorePair, classificationClass.getAttributes());
    
                                loggingManager.getLogger().debug("Entry: " + entry);
    
                                getResolvedVariationTree(handle, entry, classificationClass);
                                loggingManager.getLogger().debug(TreeWriter.writeTree(handle, entry));
                                
                                loggingManager.getLogger().endSection("Variation processed");
                            }
	                    }
                            
                        if ( includeAllVariations )
                        {	
							for ( VariationKeyScorePair keyScorePair : variations )
							{	
							    satisfiedEntries.add(createEntry(handle, className, classificationClassTag, keyScorePair, classificationClass.getAttributes()));
							}
                        } 
                        else
                        {
                            // Only the first enumerated key is kept, so the enumerator's ordering
                            // decides which variation represents the class; an empty list adds
                            // nothing for this class.
                            VariationKeyScorePair keyScorePair = getBestVariation(variations);
                                
							if ( keyScorePair != null )
							{ 
							    satisfiedEntries.add(createEntry(handle, className, classificationClassTag, keyScorePair, classificationClass.getAttributes()));
							}	
                        }    
                    }
					else
					{
			            if ( loggingManager.canLog(ELogLevel.DEBUG) )
			            {
    						loggingManager.getLogger().debug("Class: " + classificationClass.getName() + " did not produce a valid variation tree with the provided input!");
    					}
					}
				}
				else
				{
	                if ( loggingManager.canLog(ELogLevel.DEBUG) )
	                {
    					loggingManager.getLogger().debug("Class: " + classificationClass.getName() + " did not satisfy filters (attributes = " + attributesFilter + "  output = " + resolvableOutputTagFilter + ")");
					}
				}
			}

			// Sorting happens once after all classes are gathered, so entries from different
			// classes interleave by their own ordering rather than by class order.
			Collections.sort(satisfiedEntries);
			
            if ( loggingManager.canLog(ELogLevel.INFO) )
            {
                loggingManager.getLogger().info("getRanked results: " + satisfiedEntries);
	            loggingManager.getLogger().endSection("getRanked");
			}
            
			return satisfiedEntries;
		}
        catch ( CancelException ex )
        {
            if ( loggingManager.canLog() )
            {
                loggingManager.getLogger().error("Operation canceled.");
                loggingManager.getLogger().endSection("getRanked");
            }
            // handled by returning an empty list
            return Collections.emptyList();
        }
		catch (RAREException exception) 
		{
			if ( loggingManager.canLog() )
			{
				loggingManager.getLogger().error("Unable to rank classes", exception);
				loggingManager.getLogger().endSection("getRanked");
			}

		    throw exception;
		}
	}

	@Override
	public StringBuilder resolve(IVariationsInitializationHandle handle,
			IClassificationEntry classificationEntry) throws RAREException
	{
		return resolve(handle, classificationEntry, "default");
	}
	
	/**
	 * Looks up the class by the entry's type and classification id, then its template for the tag,
	 * fills the template from the resolved tree for the entry's variation key, and hands the
	 * filled text to the output manager for final formatting under the same tag.
	 */
	@Override
	public StringBuilder resolve(IVariationsInitializationHandle iHandle,
			IClassificationEntry classificationEntry, String resolvableOutputTag) throws RAREException
	{
	    VariationsInitializationHandle handle = (VariationsInitializationHandle)iHandle;

	    LoggingManager loggingManager = handle.getLoggingManager();

	    if ( loggingManager.canLog(ELogLevel.INFO) )
	    {
    		loggingManager.getLogger().beginSection("resolve");
    		
            loggingManager.getLogger().info("resolve called with parameters (classificationEntry = " + classificationEntry.toString() + ", outputName = " + resolvableOutputTag + ")"); 
	    }
	    
	    try
	    {
		    IClassificationClass classificationClass = mClassification.getNamedClass(classificationEntry.getType(), classificationEntry.getClassificationId());
		    
		    Template template = classificationClass.getTemplate(resolvableOutputTag);
		    
		    // The resolved tree comes from the handle cache when this entry's class and key were
		    // resolved before, for example during a debug-level getRanked.
		    StringBuilder formatable = template.resolveTemplate(handle, getResolvedVariationTree(handle, classificationEntry, classificationClass));

	        StringBuilder resolvedOutput = handle.getOutputManager().resolveOutput(formatable, resolvableOutputTag);
	        
	        if (loggingManager.canLog(ELogLevel.INFO))
	        {
		        loggingManager.getLogger().info("resolve result: " + resolvedOutput.toString());
		        loggingManager.getLogger().endSection("resolve");
	        }
	        
		    return resolvedOutput;
	    }
	    catch ( RAREException exception )
	    {
            if ( loggingManager.canLog() )
            {
                loggingManager.getLogger().error("Unable to resolve output " + resolvableOutputTag, exception);
                loggingManager.getLogger().endSection("resolve");
            }
	        
	        throw exception;
	    }    
	}

	/* (non-Javadoc)
	 * @see com.ibm.aurora.rare.IRARE#serializeCLassificationEntry(com.ibm.aurora.rare.IClassificationEntry)
	 */
	@Override
	public String serializeCLassificationEntry(IClassificationEntry classificationEntry)
	{
		// Joins id, name, type and variation key with colons; an entry with an empty variation key
		// gives a trailing colon, such as "C1:N:T:".
		return classificationEntry.getClassificationId() + ":" + classificationEntry.getName() + ":" + classificationEntry.getType() + ":" + classificationEntry.getVariationKey();
	}

	/* (non-Javadoc)
	 * @see com.ibm.aurora.rare.IRARE#deserializeCLassificationEntry(java.lang.String)
	 */
	@Override
	public IClassificationEntry deserializeCLassificationEntry(String serializedClassificationEntry)
	{
		// StringTokenizer drops empty tokens, so "C1:N:T:" yields three tokens and an empty
		// variation key, while fewer than three tokens makes nextToken throw
		// NoSuchElementException. Only one token is read as the key, so "C1:N:T:k1:k2" gives key
		// "k1".
		StringTokenizer dataTokenizer = new StringTokenizer(serializedClassificationEntry, ":", false);
		
		String classificationId = dataTokenizer.nextToken();
		String name = dataTokenizer.nextToken();
		String type = dataTokenizer.nextToken();
		String variationKey = dataTokenizer.hasMoreTokens() ? dataTokenizer.nextToken() : "";
		
		return new ClassificationEntry(classificationId, name, type, variationKey);
	}

	/**
	 * Each call loads another stream and passes the current classification as the preloaded one,
	 * replacing the field with the loader's result.
	 */
	protected void addClassification(IClassificationStreamer streamer) throws Exception
	{
		loadClassification(streamer);
	}
	
	/**
	 * Parses the XML stream into named rules with Java rule objects and adds each to the shared
	 * rules library under its name; if loadRules fails nothing is added.
	 */
	protected void addRules(InputStream stream) throws Exception
	{
		XMLRulesLoader loader = new XMLRulesLoader(stream, new JavaRuleFactory());
        
    	try
        {
            Map<String, IRule<?>> rulesMap = loader.loadRules();
            
            if ( mLoggingManager.canLog(ELogLevel.INFO) )
            {
                mLoggingManager.getLogger().beginSection("Registering rules");
            }
                
            for ( Map.Entry<String, IRule<?>> entry : rulesMap.entrySet() ) 
            {
                if ( mLoggingManager.canLog(ELogLevel.INFO) )
                {
                    mLoggingManager.getLogger().info("Register rule: " + entry.getKey());
                }
                
                mRules.add(entry.getKey(), entry.getValue());
            }
        } 
        catch (XMLParsingException xpe)
        {
            // The section was opened only at INFO level, so it is closed only under the same check
            // before the parse error is rethrown.
            if ( mLoggingManager.canLog() )
            {
                mLoggingManager.getLogger().error("Error loading rules due to IOException", xpe);
                if ( mLoggingManager.canLog(ELogLevel.INFO) )
                {
                    mLoggingManager.getLogger().endSection("Registering rules");
                }
            }
            
            throw xpe;	    
        }

		if ( mLoggingManager.canLog(ELogLevel.INFO) )
        {
		    mLoggingManager.getLogger().endSection("Registering rules");
        }
	}
	
	/**
	 * Registers a factory under a parameter type on the shared factory used by class loading, tree
	 * production and tree resolution, so it should be added before a classification that uses that
	 * type is loaded.
	 */
	protected void addParameterFactory(String type, IIndividualParameterFactory individualParameterFactory)
	{
        if ( mLoggingManager.canLog(ELogLevel.INFO) )
        {
		    mLoggingManager.getLogger().info("Registering Parameter factory for parameter type: " + type);
        }

		mParameterFactory.checkAndRegisterIndividualParameterFactory(type, individualParameterFactory);
	}
	
	protected RulesLibrary getRulesLibrary()
	{
		return mRules;
	}

    protected LoggingManager getLoggingManager()
    {
        return mLoggingManager;
    }
	

	/**
	 * The class name is stored as the entry's classification id and the tag as its type, which is
	 * how resolve later finds the class again; attributes and score descriptions are localized
	 * before they are stored.
	 */
	private IClassificationEntry createEntry(VariationsInitializationHandle handle,
											 String classificationId,
											 String type,
											 VariationKeyScorePair keyScorePair,
											 Map<String, Set<String>> attributes)
											 throws RAREException
	{
        return new ClassificationEntry( classificationId, type, keyScorePair.getKey().toString(), 
                                        keyScorePair.getScoreRec().getScore(), 
                                        localizeAttributes(handle, attributes),
                                        localizeList(handle, keyScorePair.getScoreRec().getScoreDescriptions()),
                                        keyScorePair.getBoundScopes());
	}

	/**
	 * When the output manager cannot localize, the same list instance is returned; otherwise each
	 * string is passed through resolveOutput with the "attribute" tag into a new list.
	 */
	private List<String> localizeList(VariationsInitializationHandle handle, List<String> list) throws RAREException
	{
		IOutputManager outputManager = handle.getOutputManager();
		
		List<String> localizedList;
		if (outputManager.canLocalize())
		{
			localizedList = new ArrayList<String>();
			for (String entry : list)
			{
				localizedList.add(outputManager.resolveOutput(new StringBuilder(entry), "attribute").toString());
			}
		}
		else
		{
			// no need go through the list
			localizedList = list;
		}
		
		return localizedList;
	}
	
	/**
	 * Localized values go into a HashSet, so two values that localize to the same text collapse
	 * into one; without localization the same map instance is returned.
	 */
	private Map<String, Set<String>> localizeAttributes(VariationsInitializationHandle handle, Map<String, Set<String>> attributes) throws RAREException
	{
		IOutputManager outputManager = handle.getOutputManager();
		
		Map<String, Set<String>> localizedAttributes;
		if (outputManager.canLocalize())
		{
			localizedAttributes = new HashMap<String, Set<String>>();
			for (Map.Entry<String, Set<String>> attribute : attributes.entrySet())
			{
				Set<String> localizedValues = new HashSet<String>();
				for (String value : attribute.getValue())
				{
					localizedValues.add(outputManager.resolveOutput(new StringBuilder(value), "attribute").toString());
				}
				localizedAttributes.put(attribute.getKey(), localizedValues);
			}
		}
		else
		{
			// no need to go through the list
			localizedAttributes = attributes;
		}
		
		return localizedAttributes;
	}
	
	/**
	 * An empty variation list yields null, which getRanked treats as no entry for the class.
	 */
	private VariationKeyScorePair getBestVariation(List<VariationKeyScorePair> variations)
	{
		if ( variations.isEmpty() )
		{
			return null;
		}
		
		return variations.get(0);
	}
	
	/**
	 * Caches by the pair of classification id and variation key, so each distinct key of a class
	 * is resolved once per handle; a miss builds or reuses the class's variation tree and resolves
	 * the key against it with the shared parameter factory.
	 */
	private ScopeParentParameter getResolvedVariationTree(VariationsInitializationHandle variationsInitializationHandle,
			                                              IClassificationEntry classificationEntry,
														  IClassificationClass classificationClass) throws RAREException
	{
		String className = classificationEntry.getClassificationId();
		String variationKey = classificationEntry.getVariationKey();
		
		ScopeParentParameter resolvedTree = variationsInitializationHandle.getResolvedVariationTree(className, variationKey);
		
		if ( resolvedTree == null )
		{
			VariationTree variationTree = getVariationTree(variationsInitializationHandle, classificationClass);
	
			VariationTreeResolver resolver = new VariationTreeResolver(mParameterFactory, variationsInitializationHandle.getLoggingManager());
			resolvedTree = resolver.resolveVariation(variationsInitializationHandle, new StringBuilder(classificationEntry.getVariationKey()), variationTree);
			
			variationsInitializationHandle.setResolvedVariationTree(className, variationKey, resolvedTree);
		}

		return resolvedTree; 
	}
	
	/**
	 * A null tree is not cached, so a class that cannot produce a tree for the handle's input is
	 * tried again on each call.
	 */
	private VariationTree getVariationTree(VariationsInitializationHandle variationHandle, IClassificationClass classificationClass) throws RAREException
	{
		String className = classificationClass.getName();
		
		VariationTree variationTree = variationHandle.getVariationTree(className);
		
		if ( variationTree == null )
		{
			variationTree = new ParameterVariationTreeProducer(mParameterFactory, 
					                                           variationHandle.getLoggingManager()).
					                                           getParameterVariationTree(variationHandle, classificationClass.getParameterTree());
		
			if ( variationTree != null )
			{
				variationHandle.setVariationTree(className, variationTree);
			}
		}
				
		return variationTree;
	}

	
	/**
	 * Class loading uses the shared template repository and parameter factory; the map of extra
	 * class loaders starts empty, so the default loader is the only one registered here.
	 */
	private void loadClassification(IClassificationStreamer classificationStreamer) throws IOException, RAREException
	{
	    IClassificationClassLoader defaultClassificationClassLoader = new ClassificationClassLoader(mTemplateRepository, classificationStreamer, mParameterFactory, mLoggingManager);

		if ( mLoggingManager.canLog(ELogLevel.DEBUG) )
		{
			mLoggingManager.getLogger().beginSection("Processing Classification Stream");
		}
		
		Map<String, IClassificationClassLoader> classificationClassLoaders = new HashMap<String, IClassificationClassLoader>();
		IClassificationLoader classificationLoader = new ClassificationLoader(classificationStreamer, defaultClassificationClassLoader, classificationClassLoaders, mLoggingManager);
	
		try
		{
            // On failure the assignment never happens, so any previously loaded classification
            // stays in place.
            mClassification = classificationLoader.load(getPreloadedClassification());
		}
		catch ( RAREException exception )
		{
		    if ( mLoggingManager.canLog() )
		    {
		        mLoggingManager.getLogger().error("Could not parse classification stream", exception);
		    }
		    throw exception;
		}  

		if ( mLoggingManager.canLog(ELogLevel.DEBUG) )
		{
			mLoggingManager.getLogger().endSection("Processing Classification Stream");
		}
	}
	
	/**
	 * Yields an empty set on the first load and a set holding the current classification on each
	 * later one.
	 */
	private Set<IClassification> getPreloadedClassification()
	{
		Set<IClassification> preloadedClassifications = new HashSet<IClassification>();
		
		if (null != mClassification)
		{
			preloadedClassifications.add(mClassification);
		}
		
		return preloadedClassifications;
	}

	private static ParameterFactory makeParameterFactory(LoggingManager loggingManager)
	{
	    return new ParameterFactory(loggingManager);
	}
	
	
	/**
	 * Null until the first successful classification load; replaced on each later load.
	 */
	private IClassification mClassification;
	
	/**
	 * Filled by addRules and exposed to subclasses through getRulesLibrary.
	 */
	private final RulesLibrary mRules;
	
	/**
	 * Shared by class loading, tree production and tree resolution, so factories registered
	 * through addParameterFactory are seen by all three.
	 */
	private final ParameterFactory mParameterFactory;
	private final ITemplateRepository mTemplateRepository;
	private final LoggingManager mLoggingManager;
	

}
