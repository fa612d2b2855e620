/*
 * Adds the associative-model parameter library after the libraries the base provider registers.
 */
package com.ibm.aurora.rare.smdrules;

import com.ibm.aurora.rare.core.RAREProvider;

public class AthenaRAREProvider extends RAREProvider {
	
	@Override
	protected void addLibraries() throws Exception {
		super.addLibraries();
		addLibrary(new RAREAssociativeModelLibrary());	
	}
	
}
