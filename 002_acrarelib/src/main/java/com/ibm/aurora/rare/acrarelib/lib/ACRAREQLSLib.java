/*
 * Serves the QLS variant of the AC library. Classification and per-id templates come from the
 * qlstemplates folder under the external path or from the bundled classpath, and it has no rules.
 * The one parameter type name "datasource" maps to a factory that makes DataSourceParameter
 * objects. hasRules returns false to match getRules, which always throws, so callers consult the
 * flags before fetching.
 */
package com.ibm.aurora.rare.acrarelib.lib;

import com.ibm.aurora.rare.IClassificationStreamer;
import com.ibm.aurora.rare.IIndividualParameterFactory;
import com.ibm.aurora.rare.IRARELibrary;
import com.ibm.aurora.rare.acrarelib.api.impl.Parameters;
import com.ibm.aurora.rare.acrarelib.parameters.DataSourceParameter;
import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.rule.RulesLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ACRAREQLSLib extends ACRARELibBase implements IRARELibrary {

	public ACRAREQLSLib(Parameters params) {
		super(params);
	}

	/* Classification file and templates folder, looked up under the external path before the bundled resources */
	private static final String RESOURCE_CLASSIFICATION = "classification.ac.qls.xml";
	private static final String RESOURCE_TEMPLATES_FOLDER = "qlstemplates/";

	public IClassificationStreamer getClassificationStreamer() {
		// The three-argument constructor sets the templates folder, so getTemplateStream("x")
		// first looks for the external path plus "qlstemplates/x.xml", then
		// "/classification/qlstemplates/x.xml" on the classpath.
		return new ClassificationStreamer(getExternalClassificationPath(), RESOURCE_TEMPLATES_FOLDER, RESOURCE_CLASSIFICATION);
	}

	public InputStream getRules() throws IOException {
		// Shouldn't be necessary here!
		throw new UnsupportedOperationException("ACRAREQLSLib doesn't contain a rules library.");
	}

	public Map<String, IIndividualParameterFactory> getParameterFactories(final RulesLibrary rulesLibrary) {
		// A new map is built on each call, so a caller may change it without affecting later
		// calls; the rules library argument is not used.
		Map<String, IIndividualParameterFactory> parameterFactories
				= new HashMap<String, IIndividualParameterFactory>();
		parameterFactories.put("datasource", new IIndividualParameterFactory() {
			// Each call builds a fresh DataSourceParameter from the given id and labelled
			// arguments; no instance is shared between parameters.
			public Parameter createVisParameter(String sId, Map<String, String> labelledArgs) throws ParameterCreationException {
				return new DataSourceParameter(sId, labelledArgs);
			}
		});
		return parameterFactories;
	}

	@Override
	public boolean hasClassification() {
		return true;
	}

	@Override
	public boolean hasRules() {
		return false;
	}

	@Override
	public boolean hasParameterFactories() {
		return true;
	}
}
