/*
 * Resolves message keys to localized text through one shared instance that holds the registered
 * resource-bundle base names and a per-locale cache of loaded bundles. Callers register base names
 * with addMessageFile, switch the manager on with initialize, then call convert or
 * countMessageArguments with a locale string such as "en-us". Until initialize runs, or after
 * terminate, these calls return the key unchanged or zero. A lookup takes the first cached bundle
 * that defines the key and falls back to the key itself.
 */
package com.ibm.aurora.rare.smdrules.utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/*===========================================================================*
 * Class: MessageManager used to get the messages value by msg Id
  * ========================================================================*/
public final class MessageManager {

    // Static Instance
    private static final MessageManager m_instance = new MessageManager();

    /**
     * Get MessageManager Instance
     */
    private static MessageManager getInstance() {

        return m_instance;
    }

    // Instance fields
    private Map<String, List<ResourceBundle>> m_oMsgResourceMap;
    /**
     * Used as a set of base names: key and value are the same string, and its size is compared
     * with cached list sizes to spot files added later.
     */
    private Map<String, String> m_oMsgFileMap;
    private boolean m_bInitialized;

    /**
     * Constructor.
     */
    private MessageManager() {

        // Keyed by the toJavaString form of a locale, e.g. "en_US", holding one loaded bundle per
        // registered file.
        m_oMsgResourceMap = new HashMap<String, List<ResourceBundle>>();
        m_oMsgFileMap = new HashMap<String, String>();
        m_bInitialized = false;
    }

    /**
     * Get message
     */
    private String getMessage(Locale locale, String key) {

        List<ResourceBundle> msgFilesList = getMsgFiles(locale);

        String sMessage = null;
        int i = 0;
        // Bundles are tried in map iteration order; a MissingResourceException just moves on to
        // the next one, and with no bundles or no match the key is returned.
        while (i < msgFilesList.size()) {
            ResourceBundle bundle = msgFilesList.get(i);
            try {
                sMessage = bundle.getString(key);
                return sMessage;
            } catch (MissingResourceException mre) {
                i++;
            }
        }
        return key;
    }

    /**
     * Count the message arguments
     */
    private int countMessageArguments(Locale locale, String sKey) {

        String rawMessage = getInstance().getMessage(locale, sKey);
        // Quotes are doubled as in the formatting path so the count matches the pattern actually
        // formatted; getFormats has one entry per placeholder occurrence, so "{0} of {0}" counts
        // 2.
        MessageFormat messageformat = new MessageFormat(rawMessage.replace("'", "''"));
        return messageformat.getFormats().length;
    }

    /**
     * Get message with arguments
     */
    private String getMessage(Locale locale, String sKey, Object[] args) {

        String rawMessage = getInstance().getMessage(locale, sKey);

        StringBuffer newMsgFormat = new StringBuffer(rawMessage.length());

        int idx = 0;
        // Doubles every single quote so MessageFormat prints it literally: "don't {0}" becomes
        // "don''t {0}", which formats with "x" as "don't x".
        while ((idx = rawMessage.indexOf('\'')) != -1) {
            newMsgFormat.append(rawMessage.substring(0, idx));
            newMsgFormat.append("''");
            rawMessage = rawMessage.substring(idx + 1);
        }
        newMsgFormat.append(rawMessage);

        return MessageFormat.format(newMsgFormat.toString(), args);
    }

    /**
     * Initialize.
     */
    public static void initialize() {

        // Only sets the flag; bundles are loaded lazily on the first lookup for each locale.
        getInstance().m_bInitialized = true;
    }

    /**
     * Terminate.
     */
    public static void terminate() {

        getInstance().m_bInitialized = false;
    }

    /**
     * Is Initialized
     */
    public static boolean isInitialized() {

        return getInstance().m_bInitialized;
    }

    /**
     * Convert a locale String to the internal locale format
     */
    public static Locale getLocale(String locale) {

        // "en-us" gives language "en" and country "us"; "fr" has no dash and gives an empty
        // country.
        int indexOfDash = locale.indexOf('-');

        if (indexOfDash == -1) {
            return new Locale(locale, "");
        } else {
            return new Locale(locale.substring(0, indexOfDash),
                    locale.substring(indexOfDash + 1));
        }
    }

    /**
     * Convert a message the given locale
     */
    public static String convert(String key, String sLocale) {

        if (!isInitialized()) {
            return key;
        }
        Locale locale = getLocale(sLocale);
        return getInstance().getMessage(locale, key);
    }

    /**
     * Count the arguments for a message
     */
    public static int countMessageArguments(String key, String sLocale) {

        if (!isInitialized()) {
            return 0;
        }
        Locale locale = getLocale(sLocale);
        return getInstance().countMessageArguments(locale, key);
    }

    /**
     * Convert the message to the desired local and replace the parameters with
     * the provided values
     */
    public static String convert(String sKey, String sLocale, Object[] args) {

        if (!isInitialized()) {
            return sKey;
        }
        Locale locale = getLocale(sLocale);
        return getInstance().getMessage(locale, sKey, args);
    }

    /**
     * Add a message file
     */
    public static synchronized void addMessageFile(String sFile) {

        // The static lock is on the class, so this block also locks the instance, the same monitor
        // getMsgFiles holds, so registration and cache rebuilding cannot interleave.
        synchronized (getInstance()) {
            if (!getInstance().m_oMsgFileMap.containsKey(sFile)) {
                getInstance().m_oMsgFileMap.put(sFile, sFile);
            }
        }
    }

    /**
     * Get the list of message files
     */
    public synchronized List<ResourceBundle> getMsgFiles(Locale locale) {

        String mapkey = toJavaString(locale);
        // A cached list is reused only while its size equals the number of registered files; files
        // are only ever added, so a smaller list means a file was registered later, and the whole
        // list is rebuilt and replaces the cached one.
        if (m_oMsgResourceMap.containsKey(mapkey)) {
            List<ResourceBundle> list = m_oMsgResourceMap.get(mapkey);
            if (list.size() == m_oMsgFileMap.size()) {
                return list;
            }
        }

        List<ResourceBundle> list = new ArrayList<ResourceBundle>();

        for (Iterator<Map.Entry<String, String>> iterator = m_oMsgFileMap
                .entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, String> mapEntry = iterator.next();
            String msgfile = mapEntry.getValue();
            list.add(ResourceBundle.getBundle(msgfile, locale));
        }
        m_oMsgResourceMap.put(mapkey, list);
        return list;
    }

    /**
     * Convert the locale to the products internal format
     */
    public static String toJavaString(Locale locale) {

        if (locale == null) {
            return null;
        }
        String country = locale.getCountry();
        // Gives "en" for a language-only locale, otherwise language, underscore and upper-cased
        // country, e.g. "en_US".
        if (country.length() == 0) {
            return locale.getLanguage();
        }
        StringBuffer ret = new StringBuffer();
        ret.append(locale.getLanguage()).append("_").append(
                country.toUpperCase());
        return ret.toString();
    }

    /**
     * Get Instance
     */
    public static MessageManager getSingletonInstance() {

        // Returns the same instance the static methods use, so outside code reaches the shared
        // cache through getMsgFiles.
        return getInstance();
    }

}
