/*
 * Fixes, once at construction, the folder where the extending AC libraries look for external
 * classification files.
 */
package com.ibm.aurora.rare.acrarelib.lib;

import com.ibm.aurora.rare.acrarelib.api.ACParameters;
import com.ibm.aurora.rare.acrarelib.api.impl.Parameters;

public class ACRARELibBase {

	public static final String EXTERNAL_PATH = "../templates/rare/ac/";
	private final String mExternalPath;

	public ACRARELibBase(Parameters params) {
		final String externalPath = ACParameters.PARAMETER_CLASSIFICATION_PATH.getValue(params);
		// Without the parameter, the relative default is used; it ends in a slash, as the
		// streamer's path concatenation needs.
		if (externalPath != null) {
			mExternalPath = externalPath;
		} else {
			mExternalPath = EXTERNAL_PATH;
		}
	}

	protected String getExternalClassificationPath() {
		return mExternalPath;
	}

}
