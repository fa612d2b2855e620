package com.ibm.aurora.visCoach.core;

import com.ibm.aurora.visCoach.core.inputs.InputManager;

public interface IVariationsInitializationHandle {
	
	//This method is used to get the input parameters this handle was initialized with
	InputManager getInputManager();

}
