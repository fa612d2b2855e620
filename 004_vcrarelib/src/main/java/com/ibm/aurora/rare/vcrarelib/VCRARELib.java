/*
 * Supplies a rule library whose classification and rules are XML files read from the
 * /classification folder on the classpath. The has* flags tell callers which getters work, so
 * check them first: the template and parameter-factory getters always throw
 * UnsupportedOperationException.
 */
package com.ibm.aurora.rare.vcrarelib;

import com.ibm.aurora.rare.IClassificationStreamer;
import com.ibm.aurora.rare.IIndividualParameterFactory;
import com.ibm.aurora.rare.IRARELibrary;
import com.ibm.aurora.rare.core.rule.RulesLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class VCRARELib implements IRARELibrary
{
	@Override
	public IClassificationStreamer getClassificationStreamer() {
		return new IClassificationStreamer() {
			@Override
			public InputStream getClassificationStream() throws IOException {
				// The leading slash makes the path absolute, so the anonymous class's package does
				// not matter. The result is null when the resource is absent.
				return getClass().getResourceAsStream("/classification/classification.xml");
			}
			@Override
			public InputStream getTemplateStream(String templateName) throws IOException {
				throw new UnsupportedOperationException("VCRARELib has no templates (template requested: "+templateName+')');
			}
		};

	}
	
	@Override
	public InputStream getRules() {
		// The stream is opened afresh on each call, and the caller must close it.
		return getClass().getResourceAsStream("/classification/rules.xml");		
	}	

	@Override
	public Map<String, IIndividualParameterFactory> getParameterFactories(RulesLibrary rulesLibrary) {
		throw new UnsupportedOperationException("VCRARELib has no parameter factories");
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
		// False matches getParameterFactories, which always throws.
		return false;
	}
}
