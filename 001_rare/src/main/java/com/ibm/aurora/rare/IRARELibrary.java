package com.ibm.aurora.rare;

import com.ibm.aurora.rare.core.rule.RulesLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * An interface used to provide the classification data, rules and parameter factories of a RARE library.
 */
public interface IRARELibrary
{
	/**
	 * Returns a data stream for loading element classification and content resources.
	 * 
	 * @return the classification streamer.
	 */
	IClassificationStreamer getClassificationStreamer();
	
	/**
	 * Returns a data stream of compiled engine rules.
	 * 
	 * @return the stream.
	 * @throws IOException a data connection error.
	 */
	InputStream getRules() throws IOException;
	
	/**
	 * Returns the parameter factories associated to RARE extractor entries.
	 * @param rulesLibrary    The rules library for optional rule inclusion within the factory.
	 * @return                Key-value pairs of extractor key names to a custom factory builder.
	 */
	Map<String,IIndividualParameterFactory> getParameterFactories(final RulesLibrary rulesLibrary);
	
	/**
	 * Returns true if the RARE library contains classification data.
	 */
	boolean hasClassification();
	
	boolean hasRules();
	boolean hasParameterFactories();
}
