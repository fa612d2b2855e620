package com.ibm.aurora.visCoach.utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Singleton class handling multiple resource files for multiple languages {@link MessageManager} */

public final class MessageManager
{
  /**
   * Created eagerly, so all Coach instances share one file set, one bundle cache and one
   * initialized flag.
   */
  private static final MessageManager m_instance = new MessageManager(); // singleton
  private Map <String, List <ResourceBundle>> m_oMsgResourceMap;
  private Map <String, String> m_oMsgFileMap;
  private boolean m_bInitialized;

  /**
  * @return an in-memory instance of MessageManager
  */
  private static MessageManager getInstance()
  {
    return m_instance;
  }

  /**
  * Default constructor {@link MessageManager}
  */
  private MessageManager()
  {
    m_oMsgResourceMap = new HashMap<String, List <ResourceBundle>>();
    m_oMsgFileMap = new HashMap <String, String> ();
    m_bInitialized = false;
  }

  /**
  * @param locale
  * @param sKey
  * @return the specified, resolved message string
  */
  private String getMessage(Locale locale, String sKey)
  {
   
    List <ResourceBundle> msgFilesList = getMsgFiles(locale);
    if (msgFilesList == null)
      return sKey;

    String sMessage = null;

    // Bundles are tried in list order, which follows HashMap iteration rather than registration
    // order, and the first file holding the key wins. A file without the key throws
    // MissingResourceException, which is printed before the next file is tried.
    for (int i = 0; i < msgFilesList.size(); i++)
    {
      ResourceBundle bundle = msgFilesList.get(i);

      try
      {
        sMessage = bundle.getString(sKey);

        if (sMessage != null)
          break;
      }
      catch (MissingResourceException e)
      {
        e.printStackTrace();
      }
    }

    // If no registered file holds the key, the key itself is returned.
    return (sMessage != null) ? sMessage : sKey;
  }

  /**
  * @param locale
  * @param sKey
  * @param args
  * @return the specified, resolved message string with embedded parameters
  */
  private String getMessage(Locale locale, String sKey, Object [] args)
  {
    String rawMessage = getInstance().getMessage(locale, sKey);

    if (null == rawMessage)
    {
      return sKey;
    }

    // Every apostrophe is doubled so that MessageFormat prints it literally: don't {0} becomes
    // don''t {0} and formats to don't X. As a result, quotes in message files cannot escape
    // braces.
    StringBuffer newMsgFormat = new StringBuffer(rawMessage.length());
    int idx;
    while ((idx = rawMessage.indexOf('\'')) != -1)
    {
      newMsgFormat.append(rawMessage.substring(0, idx));
      newMsgFormat.append("''");
      rawMessage = rawMessage.substring(idx + 1);
    }
    newMsgFormat.append(rawMessage);

    return MessageFormat.format(newMsgFormat.toString(), args);
  }

  /**
  * Call once before calling the other static api methods
  */
  public static void initialize()
  {
    getInstance().m_bInitialized = true;
  }

  /**
  * Marks the manager as no longer initialized
  */
  public static void terminate()
  {
    getInstance().m_bInitialized = false;
  }

  /**
  * @return whether the manager is initialized
  */
  public static boolean isInitialized()
  {
    return getInstance().m_bInitialized;
  }

  /**
  * returns the java Locale object corresponding to the string sLocale
  * 
  * @param locale of the form LL-CC to get the correct from of Locale
  * @return java.util.Locale object
  */
  public static Locale getLocale(String locale)
  {
    // "en-US" gives Locale("en","US") and "en" gives Locale("en",""). Only a dash is split on, so
    // "en_US" stays a single language code.
    int indexOfDash = locale.indexOf('-');
    if (-1 == indexOfDash)
    {
      return new Locale (locale, "");
    }

    return new Locale (locale.substring(0, indexOfDash), locale.substring(indexOfDash+1));
  }

  /**
  * Convenience method
  * @param key
  * @return the converted resolved string for the given key and local
  */
  public static String convert(String key, String sLocale)
  {
    if (!isInitialized())
      return key;
    
    Locale locale = getLocale(sLocale);
    return getInstance().getMessage(locale, key);
  }

  /**
  * @param sKey
  * @param sLocale
  * @param args optional embedded parms in message
  * @return the message with all tags and parameters resolved appropriately
  */
  public static String convert(String sKey, String sLocale, Object [] args)
  {
    if (!isInitialized())
      return sKey;
    
    Locale locale = getLocale(sLocale);
    return getInstance().getMessage(locale, sKey, args);
  }

  /**
   * add a message properties resource file
   * 
   * @param sFile
   *          The message properties to add
   */
  public static synchronized void addMessageFile(String sFile)
  {
    // The instance lock is the one getMsgFiles holds, so registering a file cannot interleave with
    // building a bundle list.
    synchronized (getInstance()) {
      // The map serves as a set, and duplicate names are ignored.
      if (!getInstance().m_oMsgFileMap.containsKey(sFile)){
        getInstance().m_oMsgFileMap.put(sFile, sFile);
      }
    }
  }

  /**
   * returns the resource bundles of all registered message files for a locale
   * 
   * @param locale
   *          locale for which the bundles are being requested
   */
  public synchronized List<ResourceBundle> getMsgFiles(Locale locale)
  {
    final String mapkey = toJavaString(locale);
    
    // reuse the cached list when it holds a bundle for every registered file
    if(m_oMsgResourceMap.containsKey(mapkey))
    {
      List<ResourceBundle> list = m_oMsgResourceMap.get(mapkey);
      // The cache is checked only by count. A list is rebuilt after a new file is registered, and
      // on every call for a locale where some file failed to load.
      if(list.size()==m_oMsgFileMap.size())
      {
        return list;
      }
    }

    ResourceBundle msgfileBundle = null;
    String msgfile = null;
    List <ResourceBundle> list = new ArrayList <ResourceBundle> ();
    Iterator <Map.Entry <String,String>> iterator = m_oMsgFileMap.entrySet().iterator();
    
    while(iterator.hasNext())
    {
      Map.Entry <String,String> mapEntry = iterator.next();
      msgfile = mapEntry.getValue();

      try
      {
        // getBundle applies its usual locale fallback. A file with no bundle at all is printed and
        // left out of the list.
        msgfileBundle = ResourceBundle.getBundle(msgfile, locale);
        list.add(msgfileBundle);
      }
      catch (MissingResourceException e)
      {
        e.printStackTrace();
      }
    }

    // The put will overwrite previous value.
    m_oMsgResourceMap.put(mapkey, list);
    
    return list;
  }

  /**
  * convert java.util.Locale to string form
  * @param locale
  * @return string representation of the java.uti.Locale object
  */
  public static String toJavaString(Locale locale)
  {
    if (locale == null) return null;

    // country is upper-cased
    String country = locale.getCountry();
    // Locale("fr","ca") gives fr_CA, while a locale without a country gives just fr, so "fr" and
    // "fr-" share one cache entry.
    if (country.length() == 0)
      return locale.getLanguage();

    StringBuffer ret = new StringBuffer();
    ret.append(locale.getLanguage()).append("_").append(country.toUpperCase());
    return ret.toString();
  }

  public static MessageManager getSingletonInstance()
 {
	 return getInstance();
 }

}
