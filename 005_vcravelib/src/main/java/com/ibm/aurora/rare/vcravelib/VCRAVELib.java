/*
 * Supplies classification XML from classpath resources and nothing else. Rules and parameter
 * factories are reported absent by the has-methods, and their getters throw, so callers should
 * check those flags first.
 */
package com.ibm.aurora.rare.vcravelib;

import com.ibm.aurora.rare.IClassificationStreamer;
import com.ibm.aurora.rare.IIndividualParameterFactory;
import com.ibm.aurora.rare.IRARELibrary;
import com.ibm.aurora.rare.core.rule.RulesLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class VCRAVELib implements IRARELibrary {

	@Override
	public IClassificationStreamer getClassificationStreamer() {
		return new IClassificationStreamer() {
			@Override
			public InputStream getClassificationStream() throws IOException {
				// The leading slash resolves the path from the classpath root; getResourceAsStream
				// returns null if the resource is missing.
				return this.getClass().getResourceAsStream("/classification/classification.rave.xml");
			}

			@Override
			public InputStream getTemplateStream(String templateName) throws IOException {
				// A template name of "base" reads /classification/templates/base.xml.
				return this.getClass().getResourceAsStream("/classification/templates/" + templateName + ".xml");
			}
		};
	}

	@Override
	public InputStream getRules() {
		// Matches hasRules() returning false.
		throw new UnsupportedOperationException("VCRAVELib has no rules");
	}

	@Override
	public Map<String, IIndividualParameterFactory> getParameterFactories(RulesLibrary rulesLib) {
		throw new UnsupportedOperationException("VCRAVELib has no parameter factories");
	}

	@Override
	public boolean hasClassification() { return true; }
	
	@Override
	public boolean hasRules() { return false; }

	@Override
	public boolean hasParameterFactories() { return false; }

}
