/*
 * Abstract RARE library that supplies a rules XML resource and a map of named factories, each
 * building one kind of specification parameter. Callers read the rules through getRules and pick a
 * factory by its key in the map from getParameterFactories, giving it a parameter name and an
 * attribute map. Every factory except the one under extractV5NodeWithValueReplace also hands the
 * built parameter the rules library passed to getParameterFactories. Both has-methods return true.
 */
package com.ibm.aurora.rare.vcv5lib;

import com.ibm.aurora.rare.IIndividualParameterFactory;
import com.ibm.aurora.rare.IRARELibrary;
import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.rule.RulesLibrary;
import com.ibm.aurora.rare.vcv5lib.parameters.ExtractNodeWithReplace;
import com.ibm.aurora.rare.vcv5lib.parameters.HasSpecPath;
import com.ibm.aurora.rare.vcv5lib.parameters.ScopeSpecPath;
import com.ibm.aurora.rare.vcv5lib.parameters.SpecAttribute;
import com.ibm.aurora.rare.vcv5lib.parameters.SpecNode;
import com.ibm.aurora.rare.vcv5lib.parameters.V5Palette;
import com.ibm.aurora.rare.vcv5lib.parameters.ValueRule;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * An RARE library containing new set of parameters for evaluating specifications.
 * 
 *
 */
public abstract class VCV5Lib implements IRARELibrary {

	/**
	 * The leading slash makes the path absolute, so it resolves from the classpath root rather
	 * than relative to this class's package.
	 */
	private final static String RESOURCE_RULES = "/rules/VCV5Lib_rules.xml";

	/** Rules and templates located in this directory */
	final static public String ROOT_PATH = "../templates/rare/viscoach/";

	public InputStream getRules() {
		// The lookup goes through the runtime subclass's class; Class.getResourceAsStream returns
		// null when the resource is absent, and closing the stream is left to the caller.
		return this.getClass()
				.getResourceAsStream(RESOURCE_RULES);
	}

	public Map<String, IIndividualParameterFactory> getParameterFactories(
			final RulesLibrary rulesLibrary) {

		// A new map is built on each call, and each anonymous factory captures rulesLibrary, so
		// every parameter it creates later shares the library given to this call.
		Map<String, IIndividualParameterFactory> parameterFactories = new HashMap<String, IIndividualParameterFactory>();
		parameterFactories.put("specAttribute", new IIndividualParameterFactory() {
			public Parameter createVisParameter(String name,
					Map<String, String> attributes) throws ParameterCreationException {
				return new SpecAttribute(name, rulesLibrary, attributes);
			}
		});

		parameterFactories.put("specNode", new IIndividualParameterFactory() {
			public Parameter createVisParameter(String name,
					Map<String, String> attributes) throws ParameterCreationException {
				return new SpecNode(name, rulesLibrary, attributes);
			}
		});

		parameterFactories.put("v5palette", new IIndividualParameterFactory() {
			public Parameter createVisParameter(String name,
					Map<String, String> attributes) throws ParameterCreationException {
				return new V5Palette(name, rulesLibrary, attributes);
			}
		});

		// Unlike the other factories, this one builds its parameter from the name and attributes
		// only, without the rules library.
		parameterFactories.put("extractV5NodeWithValueReplace", new IIndividualParameterFactory() {
			public Parameter createVisParameter(String name,
					Map<String, String> attributes) throws ParameterCreationException {
				return new ExtractNodeWithReplace(name, attributes);
			}
		});

		parameterFactories.put("scopeSpecPath", new IIndividualParameterFactory() {
			public Parameter createVisParameter(String name,
					Map<String, String> attributes) throws ParameterCreationException {
				return new ScopeSpecPath(name, rulesLibrary, attributes);
			}
		});

		parameterFactories.put("hasSpecPath", new IIndividualParameterFactory() {
			public Parameter createVisParameter(String name,
					Map<String, String> attributes) throws ParameterCreationException {
				return new HasSpecPath(name, rulesLibrary, attributes);
			}
		});

		parameterFactories.put("valueRule", new IIndividualParameterFactory() {
			public Parameter createVisParameter(String name,
					Map<String, String> attributes) throws ParameterCreationException {
				return new ValueRule(name, rulesLibrary, attributes);
			}
		});

		return parameterFactories;
	}

	public boolean hasRules() {
		return true;
	}

	/**
	 * Constant true, since getParameterFactories always returns the seven factories registered
	 * above.
	 */
	public boolean hasParameterFactories() {
		return true;
	}
}
