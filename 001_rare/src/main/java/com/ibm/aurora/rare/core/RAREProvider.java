package com.ibm.aurora.rare.core;

import com.ibm.aurora.rare.IClassificationStreamer;
import com.ibm.aurora.rare.IIndividualParameterFactory;
import com.ibm.aurora.rare.IRARE;
import com.ibm.aurora.rare.IRARELibrary;
import com.ibm.aurora.rare.IRAREProvider;
import com.ibm.aurora.rare.logging.ELogLevel;
import com.ibm.aurora.rare.logging.ILogger;
import com.ibm.aurora.rare.logging.LoggingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This RAREProvider can load any types of {@link IRARELibrary} at runtime built into your code.
 */
public class RAREProvider implements IRAREProvider
{
  @Override
  public final IRARE getRARE() throws Exception
  {
    return getRARE(null);
  }

  
  @Override
  public final IRARE getRARE(ILogger logger) throws Exception 
  {
    // Lock-free fast path on the volatile field. Only the first call's logger is used.
    if(mLoadedRare == null) 
    {
      initializeRARE(logger);
    }

    return mLoadedRare;
  }

  
  /**
   * This method is called when the <code>mRare</code> object is not instantiated for your provider.
   * Override this method and model it like <code>RareFileProvider</code> in order to add your own libraries into RARE.
   *
   * @throws Exception thrown when something happens when configurating RARE.
   */
  protected void addLibraries() throws Exception
  {
    // Override me
  }

  
  /**
   * This will be called to initialize a {@link IRAREProvider} Library with a RARE instance.
   * We need to keep the processing ordered so that we don't have resolution time issues when
   * 2 RAREJars depends on each others.
   * 
   * We need to:
   * <ol>
   * <li>process the input Rules and Templates + IIndividualParameterFactory mapping so that ClassificationStreamers can be loaded.</li>
   * </ol>
   * 
   * @param library
   * @throws Exception 
   */
  protected final void addLibrary(IRARELibrary library) throws Exception
  {
    // mRare exists only while initializeRARE runs, so this must be called from addLibraries or the
    // built-in library step.
    LoggingManager loggingManager = mRare.getLoggingManager();

    if(loggingManager.canLog(ELogLevel.INFO))
    {
      loggingManager.getLogger().beginSection("Processing Library");
      loggingManager.getLogger().info("Library: " + library.getClass().getSimpleName());
    }
    
    if(library.hasParameterFactories())
    {
      if(loggingManager.canLog(ELogLevel.INFO)) loggingManager.getLogger().beginSection("Process Parameter Factories");

      Map<String,IIndividualParameterFactory> parameterFactoriesMap = library.getParameterFactories(mRare.getRulesLibrary());
      
      for(Map.Entry<String,IIndividualParameterFactory> item : parameterFactoriesMap.entrySet())
      {
        mRare.addParameterFactory(item.getKey(),item.getValue());
      }   
      
      if(loggingManager.canLog(ELogLevel.INFO)) loggingManager.getLogger().endSection("Process Parameter Factories");
    }
    
    if(library.hasRules())
    {
      if(loggingManager.canLog(ELogLevel.INFO)) loggingManager.getLogger().beginSection("Process Rules");
      mRare.addRules(library.getRules());
      if(loggingManager.canLog(ELogLevel.INFO)) loggingManager.getLogger().endSection("Process Rules");
    }

    if(library.hasClassification())
    {
      if(loggingManager.canLog(ELogLevel.INFO)) loggingManager.getLogger().info("Storing Classification for later processing");
      // This is deferred because classifications reference templates that other libraries may
      // still add.
      mClassificationStreamers.add(library.getClassificationStreamer());
    }
    
    if(loggingManager.canLog(ELogLevel.INFO)) loggingManager.getLogger().endSection("Processing Library");
  }

  
  /**
   * This will initialize all the libraries in a certain order so that RARE Jars can depend on each other.
   * 
   * The loading orders are:
   * <ol>
   * <li>read generic RAREJar files</li>
   * <li>read RAREFileLibrary files and add that data to RAREJars.</li>
   * <li>We read classification either in the RAREJar and those created on the fly in RAREJar.</li>
   * </ol>
   *
   * @param logger
   * @throws Exception
   */
  private final synchronized void initializeRARE(ILogger logger) throws Exception 
  {
    // Check again under the lock, because another thread may have finished initialization while
    // this one waited.
    if(mLoadedRare == null) 
    {
      mRare = new RARE(logger);
      // If an earlier attempt failed part way, its streamers are dropped so they are not added
      // twice.
      mClassificationStreamers.clear();

      // This is where we add the RARELibrary that is available within RARE by default.
      addLibrary(new RARELibrary());

      // This will be overridden code to look for specific libraries to add to RARE.
      addLibraries();

      LoggingManager loggingManager = mRare.getLoggingManager();

      // We need to delay adding Classification (even created ones) since they reference the processed Template in RARE (even generic ones).
      // This creates an order in which we add libraries.
      if(loggingManager.canLog(ELogLevel.INFO)) loggingManager.getLogger().beginSection("Process Classification");
      // Classifications are added only after all libraries are processed, because they resolve
      // against the templates those libraries add.
      for(IClassificationStreamer classificationLibrary : mClassificationStreamers)
      {
        mRare.addClassification(classificationLibrary);
      }
      if(loggingManager.canLog(ELogLevel.INFO)) loggingManager.getLogger().endSection("Process Classification");
      // The instance is published only when fully built. The volatile write makes that state
      // visible to the fast path. If any step above throws, this stays null and the next call
      // rebuilds from scratch.
      mLoadedRare = mRare;
    }
  }


  private RARE mRare = null;
  /**
   * This must stay volatile for the unsynchronized read in getRARE.
   */
  private volatile RARE mLoadedRare = null;
  private List<IClassificationStreamer> mClassificationStreamers = new ArrayList<IClassificationStreamer>();
}
