package com.ibm.aurora.rare;

import com.ibm.aurora.rare.core.inputs.InputScopeObject;

public interface IInputManager {
    
    /** Get the root scope object */
    InputScopeObject getRootScope();
  
}
