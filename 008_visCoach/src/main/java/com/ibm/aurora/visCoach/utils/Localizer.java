package com.ibm.aurora.visCoach.utils;

import com.ibm.aurora.visCoach.core.utils.ILocalizer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Holds only the locale string, and every lookup goes through MessageManager.
 */
public class Localizer implements ILocalizer
{
	public Localizer(String locale)
	{
		_locale = locale;
	}
		
	public String getLocale() { return _locale; }

	public List<String> localize(List<String> keys)
	{
		// The output keeps the input order and size, and a null entry stays null.
		List<String> result = new ArrayList<String>(keys.size());
		for(String key : keys) result.add(localize(key));
		return result;
	}
	
	/** Resolves a single key
	 * All VisCoach keys start with a standard prefix, and may contain parameters
	 * e.g. MSG.PARAM1("<MSG.PARAM2>","<MSG.MSG4><MSG.MSG8>") */
	 @Override
	 public String localize(String input)
	 {
		 if (input != null)
		 {	
			 //remove all new lines and tabs
			 String localizedString = input.replaceAll("(\\r|\\n|\\t)", "");
			 if (localizedString.startsWith(_MESSAGE_PREFIX))
			 {
				 //has parameters?
				 int parameterStartPos = localizedString.indexOf(_parameterStartIndicator);
				 // For example, MSG.TITLE("a","b") gives message id TITLE and parameters a and b.
				 if (parameterStartPos != -1)
				 {
					 // A key containing the opening (" must also contain ") later on, or the
					 // substring below throws.
					 String msgId = localizedString.substring(_MESSAGE_PREFIX.length(), parameterStartPos);

					 // keep only the text between the parameter start and end indicators
					 localizedString = localizedString.substring(parameterStartPos + _parameterStartIndicator.length(), localizedString.lastIndexOf(_parameterEndIndicator));

					 // split the parameters into an array
					 String[] parameters = localizedString.split(Pattern.quote(_parameterDelimeter), -1);

					 // Parameters are passed on as raw text, so nested keys such as <MSG.X> are
					 // not translated here. The -1 split limit keeps an empty last parameter.
					 return MessageManager.convert(msgId, _locale, parameters);
				 }
				 else
				 {
					 String msgId = localizedString.substring(_MESSAGE_PREFIX.length());
					 return MessageManager.convert(msgId, _locale);
				 }
			 }
			 else return localizedString;
		 }
		 else return null;
	 }
	

	 //private fields
	 /** Tag indicating a translatable key */
	 private static final String _MESSAGE_PREFIX = "MSG.";
	 
	 /** Tags indicating beginning and ending of parameters listing */
	 private static final String _parameterStartIndicator = "(\"";
	 private static final String _parameterEndIndicator = "\")";
	 
	 private static final String _parameterDelimeter = "\",\"";
	 
	 //current locale
	 private final String _locale;
}
