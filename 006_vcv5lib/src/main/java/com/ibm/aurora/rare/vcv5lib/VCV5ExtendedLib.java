package com.ibm.aurora.rare.vcv5lib;

import com.ibm.aurora.rare.IClassificationStreamer;

/**
 * This class returns all the classification, rules and parameters required for
 * the VCV5 Library.
 * 
 *
 */
public class VCV5ExtendedLib extends VCV5Lib {
	private static final String _sClassificationRoot = "classification.v5extended.xml";

	/**
	 * Rules and templates located in this directory
	 */
	private String _rootPath = "../templates/rare/viscoach/";

	/** Create a Visualization Coach library that uses the default rule and classification locations */
	public VCV5ExtendedLib() {
		super();
	}

	/**
	 * @param path The base path for the rules and templates for the library
	 */
	public VCV5ExtendedLib(String path) {
		super();
		_rootPath = path;
	}

	/* (non-Javadoc)
	 * @see com.ibm.aurora.rare.IRARELibrary#getClassificationStreamer()
	 */
	public IClassificationStreamer getClassificationStreamer() {
		return new VCV5ClassificationStreamer(_rootPath, _sClassificationRoot);
	}

	/* (non-Javadoc)
	 * @see com.ibm.aurora.rare.IRARELibrary#hasClassification()
	 */
	public boolean hasClassification() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.aurora.rare.IRARELibrary#hasRules()
	 */
	public boolean hasRules() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.aurora.rare.IRARELibrary#hasParameterFactories()
	 */
	public boolean hasParameterFactories() {
		return false;
	}
}
