package com.ibm.aurora.rare.core;

import com.ibm.aurora.rare.IRARE;
import com.ibm.aurora.rare.IRAREProvider;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.logging.ILogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is a helper class to setup a singleton {@link IRARE} for setups that should have one instance per application per
 * library namespace.
 *
 */
public class RAREPerProviderSingletonFixture
{
  /**
   * This is a static mapping between a provider class and a RARE instance.
   * 
   * We use this mapping to provide one RARE instance for each different set of Libraries to use.
   * 
   * Each library namespace should have one instance share per application.
   */
  private static final Map<Class<? extends IRAREProvider>,IRARE> _rareInstancesMap = new ConcurrentHashMap<Class<? extends IRAREProvider>,IRARE>();

  
  /**
   * Fail implementation of an empty constructor. This will ensure no instantiation may occur, as they need to be statically
   * call when a RARE is understood
   * @throws RAREException 
   */
  protected RAREPerProviderSingletonFixture() throws RAREException 
  {
    // Throwing here also stops any subclass from being instantiated, since every subclass
    // constructor must call this one.
    throw new RAREException("RAREPerProviderSingletonFixture should never be instantiated");
  }

  
  /**
   * Returns the singleton instance of a {@link IRARE} created by the {@link IRAREProvider}.
   * 
   * @param providerClass - a provider class to instantiate to retrieve a RARE instance.
   * @return the {@link IRARE} instance
   * @throws RAREException
   */
  public static final IRARE getRare(Class<? extends IRAREProvider> providerClass) throws RAREException
  {
    return getRare(providerClass, null);
  }
  

  /**
   * Returns the singleton instance of a {@link IRARE} created by the {@link IRAREProvider} supplied to this java VM session with this constructor.
   * 
   * @param providerClass - a provider class to instantiate to retrieve a RARE instance.
   * @param logger - a {@link ILogger} to be used to trace RARE calls 
   * @return the {@link IRARE} instance
   * @throws RAREException
   */
  public static final IRARE getRare(Class<? extends IRAREProvider> providerClass, ILogger logger) throws RAREException
  {
    // Lock-free fast path. The key is the exact provider class, so a subclass of a provider gets
    // its own RARE instance.
    IRARE rare = _rareInstancesMap.get(providerClass);

    if(null == rare)
    {
      try
      {
        // The provider class needs a public no-argument constructor. A RAREException from
        // createRare is also caught here and wrapped under this message.
        rare = createRare(providerClass.getConstructor().newInstance(), logger);
      }

      catch(Exception ex)
      {
        throw new RAREException("Could not instantiate provider class", ex);
      }
      
    }

    return rare;
  }

  
  /**
   * Returns the singleton instance of a {@link IRARE} created by the {@link IRAREProvider} supplied to this java VM session with this constructor.
   * 
   * @return the {@link IRARE} instance
   * @throws RAREException
   */
  public static final IRARE getRare(IRAREProvider provider) throws RAREException
  {
    return getRare(provider, null);
  }

  
  /**
   * Returns the singleton instance of a {@link IRARE} created by the {@link IRAREProvider} supplied to this java VM session with this constructor.
   * 
   * @param logger - a {@link ILogger} to be used to trace RARE calls 
   * @return the {@link IRARE} instance
   * @throws RAREException
   */
  public static final IRARE getRare(IRAREProvider provider, ILogger logger) throws RAREException
  {
    // Lookup is by class, not by instance. Another instance of the same provider class gets the
    // cached RARE, and its logger is ignored.
    IRARE rare = _rareInstancesMap.get(provider.getClass());

    if(null == rare)
    {
      rare = createRare(provider, logger);
    }

    return rare;
  }

  
  /**
   * This method will be called to create a RARE instance for the supplied IRAREProvider instance.
   * The remove the risk of having two instances of the provider being called at the same time (which would create two RARE instances)
   * we make that method synchronized. All other methods are calling it if needed when trying to retrieve the RARE instance.
   * 
   * @param provider - a {@link IRAREProvider} builds a unique set of libraries for a RARE instance.
   * @param logger - that will be passed to the RARE instance (or null if not used).
   * @return the {@link IRARE} instance.
   * @throws RAREException if a RARE couldn't be created in the provider
   */
  private static final synchronized IRARE createRare(IRAREProvider provider, ILogger logger) throws RAREException
  {
    // Check again under the lock, because another thread may have stored an instance after the
    // unsynchronized lookup.
    IRARE rare = _rareInstancesMap.get(provider.getClass());

    if(null != rare)
    {
      return rare;
    }

    try
    {
      rare = provider.getRARE(logger);
    }
    
    catch(Exception e)
    {
      throw new RAREException("Could not create a RARE instance", e);
    }
    
    // The map entry is stored only after the RARE is created. If creation fails, nothing is stored
    // and the next call tries again.
    _rareInstancesMap.put(provider.getClass(), rare);
    return rare;
  }
}
