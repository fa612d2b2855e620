/*
 * Builds a rule provider whose library set comes from parameters. The constructor reads a list of
 * library class names and an override flag once. The parent later calls addLibraries, which adds
 * the parent's own libraries first, then the two default libraries unless they are overridden,
 * then one instance of each named class.
 */
package com.ibm.aurora.rare.acrarelib.lib;

import com.ibm.aurora.rare.IRARELibrary;
import com.ibm.aurora.rare.acrarelib.api.ACParameters;
import com.ibm.aurora.rare.acrarelib.api.impl.Parameters;
import com.ibm.aurora.rare.smdrules.AthenaRAREProvider;

public class ACRAREQLSProvider extends AthenaRAREProvider {

	private final Parameters mParameters;
	private final String[] libClasses;
	private final boolean loadDefaultKB;

	public ACRAREQLSProvider() {
		this(null);
	}

	public ACRAREQLSProvider (Parameters params) {
		mParameters = params;

		libClasses = ACParameters.PARAMETER_KB_LIST.getValue(params);

		if (libClasses == null) {
			loadDefaultKB = true;
		} else {
			Boolean overrideDefaultKB = ACParameters.PARAMETER_OVERRIDE_DEFAULT_KB.getValue(params);
			// Defaults are dropped only when a class list is given and the flag is exactly true; a
			// missing flag keeps them.
			if (overrideDefaultKB != null && overrideDefaultKB == true) {
				loadDefaultKB = false;
			} else {
				loadDefaultKB = true;
			}
		}

	}

	@Override
	protected void addLibraries() throws Exception {

		super.addLibraries();

		if (loadDefaultKB) {
			addLibrary(new ACRARELib(mParameters));
			addLibrary(new ACRAREQLSLib(mParameters));
		}

		if (libClasses != null) {
			for (String lib : libClasses) {
				// Each name must resolve to a class implementing IRARELibrary with a no-argument
				// constructor; otherwise addLibraries throws.
				Class<?> cls = Class.forName(lib);
				IRARELibrary library = (IRARELibrary) cls.newInstance();
				addLibrary(library);
			}
		}

	}

}
