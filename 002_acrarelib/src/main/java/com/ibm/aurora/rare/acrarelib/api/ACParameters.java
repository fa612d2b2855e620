/*
 * Gathers the library's typed parameter keys and fixed name strings as static constants, so every
 * caller uses the same shared key instance. The class is never meant to be instantiated and only
 * serves as a holder for these constants.
 */
package com.ibm.aurora.rare.acrarelib.api;

import com.ibm.aurora.rare.acrarelib.api.impl.Parameter;
import com.ibm.aurora.rare.logging.ILogger;
import com.ibm.cognos.aurora.api.model.IAssociativeModel;
import com.ibm.cognos.aurora.api.smd.ISmartMetadata;

public class ACParameters
{
	//Prevents instantiation of this class
	protected ACParameters()
	{
		// Because the constructor is protected, a subclass can be declared, but building one still
		// fails here, since its constructor must call this one.
		throw new RuntimeException("Invalid class instantiation: " + ACParameters.class.getSimpleName());
	}
	
	/**
	 * The generic argument records the type of value this key stands for, and the string is the
	 * key's name.
	 */
	public final static Parameter<IAssociativeModel> PARAMETER_MODEL = new Parameter<IAssociativeModel>("model");
	public final static Parameter<ISmartMetadata> PARAMETER_SMD = new Parameter<ISmartMetadata>("smd");
	public final static Parameter<String> PARAMETER_DATASOURCE_ID = new Parameter<String>("dataSourceId");
	public final static Parameter<String[]> PARAMETER_KB_LIST = new Parameter<String[]>("kbList");
	public final static Parameter<Boolean> PARAMETER_OVERRIDE_DEFAULT_KB = new Parameter<Boolean>("overrideDefaultKB");
	public final static Parameter<String> PARAMETER_SEARCH_CONTEXT = new Parameter<String>("searchContext");
	
	//params to support customization of the list of intents and the nodes 
	//that Answer Coach would operate on
	public final static Parameter<String[]> PARAMETER_SPECIFIED_INTENTS = new Parameter<String[]>("intents");
	public final static Parameter<String[]> PARAMETER_SPECIFIED_NODES = new Parameter<String[]>("nodes");
	
	//RARE logger is optional
	public final static Parameter<ILogger> PARAMETER_RARE_LOGGER = new Parameter<ILogger>("RARE Logger");
	
	//support for external classification
	public final static Parameter<String> PARAMETER_CLASSIFICATION_PATH = new Parameter<String>("External Classifiaction Path");
	
	/**
	 * Unlike the keys above, template names are plain strings and carry no value type.
	 */
	public final static String TEMPLATE_NAME_CAPTION = "caption";
	public final static String TEMPLATE_NAME_DATASPEC = "dataSpec";
	public final static String TEMPLATE_NAME_VISHINT = "visualizationHint";
	
	/**
	 * Attribute name of the intent classification, kept beside the keys so every caller uses the
	 * same string.
	 */
	public final static String CLASSIFICATION_ATTR_INTENT = "intent";
}
