/*
 * Pairs a parameter with the scope string it belongs to; both fields are public and can be
 * changed.
 */
package com.ibm.aurora.visCoach.core.visTemplate;

import com.ibm.aurora.visCoach.core.parameter.VisParameter;

public class VisParameterScopeRecord {

  public VisParameterScopeRecord(VisParameter theParameter, String theScope)
  {
    parameter = theParameter;
    scope = theScope;
  }
  
  public VisParameter parameter;
  public String scope;
}
