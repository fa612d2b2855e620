/*
 * Input manager with no inputs: getRootScope always returns null.
 */
package com.ibm.aurora.rare.acrarelib.input;

import com.ibm.aurora.rare.IInputManager;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;

public class IntentsInputManager implements IInputManager {

	public InputScopeObject getRootScope() {
		return null;
	}

}
