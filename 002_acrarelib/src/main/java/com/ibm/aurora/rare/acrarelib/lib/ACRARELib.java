/*
 * Serves the base AC library: a classification streamer over one classification file with no
 * templates folder, and a rules stream from the bundled classpath resource. The has* flags report
 * which getters work, so a caller should check hasParameterFactories before calling
 * getParameterFactories, which always throws.
 */
package com.ibm.aurora.rare.acrarelib.lib;

import com.ibm.aurora.rare.IClassificationStreamer;
import com.ibm.aurora.rare.IIndividualParameterFactory;
import com.ibm.aurora.rare.IRARELibrary;
import com.ibm.aurora.rare.acrarelib.api.impl.Parameters;
import com.ibm.aurora.rare.core.rule.RulesLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class ACRARELib extends ACRARELibBase implements IRARELibrary {

	/**
	 * @param params library parameters; the external classification path is read from them
	 */
	public ACRARELib(Parameters params) {
		super(params);
	}

	/* Classification file, looked up under the external path before the bundled resource */
	private static final String RESOURCE_CLASSIFICATION = "classification.ac.base.xml";

	public IClassificationStreamer getClassificationStreamer() {
		// The two-argument constructor leaves the templates folder null, so any template request
		// on this streamer throws.
		return new ClassificationStreamer(getExternalClassificationPath(), RESOURCE_CLASSIFICATION);
	}

	private static final String RESOURCE_RULES = "/rules/rules.ac.xml";

	public InputStream getRules() throws IOException {
		// Read only from the classpath, never from the external path; a missing resource gives
		// null rather than an exception.
		return getClass().getResourceAsStream(RESOURCE_RULES);
	}

	public Map<String, IIndividualParameterFactory> getParameterFactories(final RulesLibrary rulesLibrary) {
		throw new UnsupportedOperationException("ACRARELib has no parameter factories");
	}

	@Override
	public boolean hasClassification() {
		return true;
	}

	@Override
	public boolean hasRules() {
		return true;
	}

	@Override
	public boolean hasParameterFactories() {
		return false;
	}
}
