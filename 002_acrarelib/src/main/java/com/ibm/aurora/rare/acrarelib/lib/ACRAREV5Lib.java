/*
 * Serves the V5 variant of the AC library, the only one of the three library classes here that
 * offers classification, rules and parameter factories together. Classification and templates
 * resolve through a ClassificationStreamer using the v5templates folder, and rules come from a
 * bundled classpath resource. The "datasource" type name maps to a factory producing
 * DataSourceParameter objects. All three has* flags return true, so no getter here throws
 * UnsupportedOperationException.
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

public class ACRAREV5Lib extends ACRARELibBase implements IRARELibrary {

	public ACRAREV5Lib(Parameters params) {
		super(params);
	}
	
	/* Classification file and templates folder, looked up under the external path before the bundled resources */
	private static final String RESOURCE_CLASSIFICATION = "classification.ac.v5.xml";
	private static final String RESOURCE_TEMPLATES_FOLDER = "v5templates/";

	public IClassificationStreamer getClassificationStreamer() {
		// Templates resolve to the external path plus "v5templates/<id>.xml", falling back to
		// "/classification/v5templates/<id>.xml" on the classpath.
		return new ClassificationStreamer(getExternalClassificationPath(), RESOURCE_TEMPLATES_FOLDER, RESOURCE_CLASSIFICATION);
	}
	
	private static final String RESOURCE_RULES = "/rules/rules.ac.v5.xml";
	
	public InputStream getRules() throws IOException {
		// Loaded only from the classpath, unlike classification, which checks the external path
		// first; this is null if the resource is absent.
		return getClass().getResourceAsStream(RESOURCE_RULES);
	}

	public Map<String, IIndividualParameterFactory> getParameterFactories(final RulesLibrary rulesLibrary) {
		// A fresh map is built per call, so caller changes never leak into later calls; the rules
		// library argument is not consulted.
		Map<String, IIndividualParameterFactory> parameterFactories
				= new HashMap<String, IIndividualParameterFactory>();
		parameterFactories.put("datasource", new IIndividualParameterFactory() {
			// Every created parameter is a new DataSourceParameter built from the id and labelled
			// arguments.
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
		return true;
	}

	@Override
	public boolean hasParameterFactories() {
		return true;
	}
}
