package com.ibm.aurora.rare.smdrules.output;

import com.ibm.aurora.rare.core.exception.OutputResolutionException;
import com.ibm.aurora.rare.core.exception.XMLParsingException;
import com.ibm.aurora.rare.core.output.OutputManager;
import com.ibm.aurora.rare.core.utils.Pair;
import com.ibm.aurora.rare.core.utils.XMLHelperD4J;
import com.ibm.aurora.rare.logging.ELogLevel;
import com.ibm.aurora.rare.logging.ILogger;
import com.ibm.aurora.rare.logging.LoggingManager;
import com.ibm.aurora.rare.smdrules.utils.MessageManager;

import java.util.Collections;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

public class LocalizableOutputManager extends OutputManager {

	private static final String LOCALIZATION_PREFIX = "MSG.";
	private static final String LOCALIZATION_POSTFIX = ".MSG";
	
	//Section Tags and Constants
	private static final String SECTION_TEXT="text";
	private static final String SECTION_TEXT_TAG="<text>";
	private static final String SECTION_PARAMETERS = "parameters";
	private static final String SECTION_PARAMETER="parameter";
	private static final String SECTION_ROOT="root";
	
	private final String _locale;
	private final XMLHelperD4J _xmlHelper;
	private final LoggingManager mLoggingManager;
	
	public LocalizableOutputManager(String locale, String messageFile){
		this(locale, messageFile, null);
	}
	public LocalizableOutputManager(String locale, String messageFile, ILogger logger){
	    super();

		_xmlHelper = new XMLHelperD4J();
		_locale = locale;
		
		mLoggingManager = new LoggingManager(logger);
        if (mLoggingManager.canLog(ELogLevel.INFO)) {
            mLoggingManager.getLogger().beginSection("LocalizableOutputManager Initializing");
            mLoggingManager.getLogger().info("Locale: " + locale);
            mLoggingManager.getLogger().info("Message File: " + messageFile);
        }
		
		// With no message file, MessageManager is neither initialized nor given a file here.
		if (messageFile != null) {
			MessageManager.initialize();
			MessageManager.addMessageFile(messageFile);
		}

        if (mLoggingManager.canLog(ELogLevel.INFO)) {
            mLoggingManager.getLogger().endSection("LocalizableOutputManager Initializing");
        }
	}

	@Override
	public StringBuilder resolveOutput(StringBuilder resolvedTemplate, String outputName) throws OutputResolutionException{
		StringBuilder resolvedOutput = super.resolveOutput(resolvedTemplate, outputName);
		
		//Parse the string to see if there is anything that needs to be localized
		try{
			// Localization runs after the base resolution, so keys produced by the template are
			// localized too.
			resolvedOutput = new StringBuilder(localizeString(resolvedOutput.toString()));
		} catch (XMLParsingException xmlpe) {
		    throw new OutputResolutionException(xmlpe);
		}
		return resolvedOutput;
	}
	/*
	 * This will return the contents of text possibly formatted with the specified parameters
	 */
	public String localizeString(String input)  throws XMLParsingException, OutputResolutionException{
		boolean containsTextTag;
		
		//trim the input
		//determine if it has the tag <text></text> at the beginning
		//if it does then I need to get the contents between the tags and the parameters
		input = input.trim();
		
		
		// Input shorter than "<text>" cannot start with it; otherwise each leading character must
		// match the tag exactly.
		containsTextTag = input.length() >= SECTION_TEXT_TAG.length();
		for(int i = 0; i < SECTION_TEXT_TAG.length() && i < input.length() && containsTextTag ; i++){
			if( input.charAt(i) != SECTION_TEXT_TAG.charAt(i)){
				containsTextTag = false;
			}
		}
		
		if(containsTextTag){
			XMLHelperD4J xmlHelper = getXMLHelper();
			// Wrapped in a root element because the text and parameters elements are siblings, and
			// a parsed document needs one root.
			Document xmlDoc = XMLHelperD4J.getParsedDocument("<" + SECTION_ROOT +">" + input + "</" + SECTION_ROOT + ">");
			
			Element root = xmlDoc.getRootElement();
			
			Element textTag = xmlHelper.getChildElement(root,SECTION_TEXT, null);
			Element parametersTag = xmlHelper.getChildElement(root, SECTION_PARAMETERS, null);
			// Parameter values, in document order, become the format arguments for every key in
			// the text.
			List<Element> parameterTags =  XMLHelperD4J.getChildElements(parametersTag, SECTION_PARAMETER, null);
			
			return replaceLocalizationTags(textTag.getText(), parameterTags);
		}else{
			
			// Without the tag there are no arguments, so any key whose message needs one throws.
			return replaceLocalizationTags(input, Collections.<Element>emptyList());
		}
	}
	private String replaceLocalizationTags(String input, List<Element> parameterTags) throws OutputResolutionException{
		int indexOfPrefix;
		int indexOfPostFix;
		String string;
		String localizedString;
		
		localizedString = "";
		string = input;
		indexOfPrefix = string.indexOf(LOCALIZATION_PREFIX);
		
		Object[] args = getArguments(parameterTags);
		
		
		if(indexOfPrefix != -1){
			//concat the temp string from the front to the index
			localizedString += string.substring(0,indexOfPrefix);
			
			while(indexOfPrefix != -1){
				
				String subString;
				// Text from "MSG." up to ".MSG" is the key; text after ".MSG" is copied as is.
				// Without ".MSG", everything up to the next "MSG." is the key. For example, "Hi
				// MSG.greet.MSG!" gives "Hi " + the greet message + "!".
				string = string.substring(indexOfPrefix + LOCALIZATION_PREFIX.length()); //go to the end of the tag
				indexOfPrefix = string.indexOf(LOCALIZATION_PREFIX); //see if you have another starting tag
				
				if(indexOfPrefix == -1){ //if there isn't another starting tag, then set the substring to be just the string.
					subString = string;
				}else{
					subString = string.substring(0,indexOfPrefix); //if there is another bound the substring by the beginning of the next tag
				}
				
				//At this point in the while loop you have a string and it's guaranteed to start with optional text then a tag
				//the tag is not guarenteed to have an ending tag
				Pair<String, Object[]> messageRemainingArgumentsPair;
				
				//find out if the substring has a postfix
				indexOfPostFix = subString.indexOf(LOCALIZATION_POSTFIX);
				
				if(indexOfPostFix == -1) { //there isn't a postfix
				    messageRemainingArgumentsPair= convert(subString, args);
				    localizedString += messageRemainingArgumentsPair.getFirst();
				} else {
					String substringParam = subString.substring(0, indexOfPostFix);
					messageRemainingArgumentsPair= convert(substringParam, args);
					localizedString +=  messageRemainingArgumentsPair.getFirst();
					localizedString += subString.substring(indexOfPostFix + LOCALIZATION_POSTFIX.length());
				}
				
				// Arguments are used up left to right across keys, so the order of parameters must
				// follow the order of keys.
				args = messageRemainingArgumentsPair.getSecond();
			}
		}else{
			localizedString += string;
		}
		
		return localizedString;
	}
	private Object[] getArguments(List<Element> parameterTags) {
		Element paramTag;
		Object[] args = new Object[parameterTags.size()];
		
		for(int i = 0 ; i < parameterTags.size(); i++){
			paramTag = parameterTags.get(i);
			args[i] = (paramTag.getText());
		}
		return args;
	}
	private Pair<String, Object[]> convert(String key, Object[] args) throws OutputResolutionException {
		int numArgs;
		String convertedMessage;
		Object[] currentArgs;
		Object[] remainingArgs = args;
		int remaingArgsLength;
		
		numArgs = MessageManager.countMessageArguments(key, _locale);
		// Fewer remaining arguments than the message needs is an error. Extra arguments stay for
		// later keys, and any still left at the end are ignored.
		if (numArgs > args.length) {
			throw new OutputResolutionException("Insifficent arguments to format message: " + key);
		}

		// With three arguments and a key needing two, the message gets the first two and the third
		// is returned for the next key.
		if (numArgs > 0) {
			//need to take out the number of arguments specified by this message from the list
			remaingArgsLength = args.length - numArgs;
			currentArgs = new Object[numArgs];
			remainingArgs = new Object[remaingArgsLength];
			
			//copy to the current and remaining arguments lists
			System.arraycopy(args, 0, currentArgs, 0, numArgs); 
			if(remaingArgsLength > 0)
				System.arraycopy(args, numArgs, remainingArgs, 0, remaingArgsLength);
			
			convertedMessage = MessageManager.convert(key, _locale, currentArgs);
		} else {
			// A key with no arguments leaves the argument array unchanged.
			convertedMessage = MessageManager.convert(key, _locale);
		}

		return new Pair<String, Object[]>(convertedMessage, remainingArgs);
	}
	
	public boolean canLocalize() {
		return true;
	}
	
	protected XMLHelperD4J getXMLHelper() {
		return _xmlHelper;
	}
	protected LoggingManager getLoggingManager() {
		return mLoggingManager;
	}
}
