/*
 * Exposes associative-model rule parameters as a table of named factories, and nothing else: the
 * classification and rules accessors throw, and of the three capability flags only the
 * parameter-factory one is true. getParameterFactories builds a map keyed by a type name, and each
 * factory turns a parameter name and its property map into a concrete Parameter. Six of the
 * factories capture the RulesLibrary passed in, so the parameters they create are tied to that
 * library. The fixed-value and binding-count factories need only the name and properties.
 */
package com.ibm.aurora.rare.smdrules;

import com.ibm.aurora.rare.IClassificationStreamer;
import com.ibm.aurora.rare.IIndividualParameterFactory;
import com.ibm.aurora.rare.IRARELibrary;
import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.rule.RulesLibrary;
import com.ibm.aurora.rare.smdrules.parameters.Attribute;
import com.ibm.aurora.rare.smdrules.parameters.Condition;
import com.ibm.aurora.rare.smdrules.parameters.CountBindings;
import com.ibm.aurora.rare.smdrules.parameters.Data;
import com.ibm.aurora.rare.smdrules.parameters.PropertyParam;
import com.ibm.aurora.rare.smdrules.parameters.Score;
import com.ibm.aurora.rare.smdrules.parameters.Validate;
import com.ibm.aurora.rare.smdrules.parameters.ValueParameter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class RAREAssociativeModelLibrary implements IRARELibrary {
	@Override
	public IClassificationStreamer getClassificationStreamer() {
		// Unsupported, in line with hasClassification returning false; any call throws
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	@Override
	public InputStream getRules() {
		// Likewise unsupported, in line with hasRules returning false: this library contributes
		// parameters, not a rules stream.
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, IIndividualParameterFactory> getParameterFactories(final RulesLibrary rulesLibrary) {
		// A new HashMap on every call, so changing the result does not affect later calls. Keys
		// are case-sensitive, so "countbindings" and "fixedValue" match only with exactly this
		// casing.
		Map<String, IIndividualParameterFactory> parameterFactories = new HashMap<String, IIndividualParameterFactory>();

		
        // Each anonymous factory closes over the rulesLibrary argument. Any
        // ParameterCreationException a constructor raises passes through createVisParameter to the
        // caller.
        parameterFactories.put("data", new IIndividualParameterFactory() {
            public Parameter createVisParameter(String name, Map<String, String> properties)
                    throws ParameterCreationException
            {
              return new Data(name, rulesLibrary, properties);
            }
          });
        parameterFactories.put("attribute", new IIndividualParameterFactory() {
            public Parameter createVisParameter(String name, Map<String, String> properties)
                    throws ParameterCreationException
            {
              return new Attribute(name, rulesLibrary, properties);
            }
          });
        parameterFactories.put("property", new IIndividualParameterFactory() {
            public Parameter createVisParameter(String name, Map<String, String> properties)
                    throws ParameterCreationException
            {
              return new PropertyParam(name, rulesLibrary, properties);
            }
          });
        parameterFactories.put("score", new IIndividualParameterFactory() {
            public Parameter createVisParameter(String name, Map<String, String> properties)
                    throws ParameterCreationException
            {
              return new Score(name, rulesLibrary, properties);
            }
          });
        parameterFactories.put("validate", new IIndividualParameterFactory() {
            public Parameter createVisParameter(String name, Map<String, String> properties)
                    throws ParameterCreationException
            {
              return new Validate(name, rulesLibrary, properties);
            }
          });
        parameterFactories.put("condition", new IIndividualParameterFactory() {
            public Parameter createVisParameter(String name, Map<String, String> properties)
                    throws ParameterCreationException
            {
              return new Condition(name, rulesLibrary, properties);
            }
          });
        parameterFactories.put("fixedValue", new IIndividualParameterFactory() {
            public Parameter createVisParameter(String name, Map<String, String> properties)
                    throws ParameterCreationException
            {
              // No RulesLibrary is handed to ValueParameter or CountBindings; these two build from
              // the name and properties alone.
              return new ValueParameter(name, properties);
            }
          });
        parameterFactories.put("countbindings", new IIndividualParameterFactory() {
            public Parameter createVisParameter(String name, Map<String, String> properties)
                    throws ParameterCreationException
            {
              return new CountBindings(name, properties);
            }
          });
        
		return parameterFactories;
	}
	
	@Override
	public boolean hasClassification() {
		return false;
	}
	
	@Override
	public boolean hasRules() {
		return false;
	}
	
	@Override
	public boolean hasParameterFactories() {
		// The only capability flag that is true, matching getParameterFactories being the only
		// accessor here that does not throw.
		return true;
	}

}
