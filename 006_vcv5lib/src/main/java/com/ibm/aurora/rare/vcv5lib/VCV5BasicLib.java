package com.ibm.aurora.rare.vcv5lib;

import com.ibm.aurora.rare.IClassificationStreamer;
import com.ibm.aurora.rare.IIndividualParameterFactory;
import com.ibm.aurora.rare.core.rule.RulesLibrary;

import java.io.InputStream;
import java.util.Map;

/**
 * This class returns all the classification, rules and parameters required for
 * the VCV5 Library.
 * 
 *
 */
public class VCV5BasicLib extends VCV5Lib {
	private static final String _sClassificationRoot = "classification.v5basic.xml";

	/**
	 * Rules and templates located in this directory
	 */
	private String _rootPath = "../templates/rare/viscoach/";

	/** Create a Visualization Coach library that uses the default rule and classification locations */
	public VCV5BasicLib() {
		super();
	}

	/**
	 * @param path The base path for the rules and templates for the library
	 */
	public VCV5BasicLib(String path) {
		super();
		_rootPath = path;
	}

	/* (non-Javadoc)
	 * @see com.ibm.aurora.rare.IRARELibrary#getClassificationStreamer()
	 */
	public IClassificationStreamer getClassificationStreamer() {
		return new VCV5ClassificationStreamer(_rootPath, _sClassificationRoot);
	}

	@Override
	public InputStream getRules() {
		throw new UnsupportedOperationException("VCV5BasicLib has no rules");
	}

	@Override
	public Map<String, IIndividualParameterFactory> getParameterFactories(RulesLibrary rulesLibrary) {
		throw new UnsupportedOperationException("VCV5BasicLib has no parameters");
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
