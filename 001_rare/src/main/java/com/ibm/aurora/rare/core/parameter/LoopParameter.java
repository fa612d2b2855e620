package com.ibm.aurora.rare.core.parameter;

import com.ibm.aurora.rare.core.exception.ParameterCreationException;

public class LoopParameter extends ParentParameter {

   /**
    * Default loop parameter type
    */
   public static final String TYPE = "loop";

   /**
    * Instantiate a LoopParameter
    * 
    * @param name
    *           of the set of parameters
    */
   public LoopParameter(String name) {
      super(name);
      setAllowDuplicates(true);
   }

   /**
    * Copy a Loop Parameter
    * 
    * @param parameter
    *           Parameter to be copied
    */
   public LoopParameter(LoopParameter parameter) throws ParameterCreationException {
      super(parameter);
      setAllowDuplicates(true);
   }

   public LoopParameter(LoopParameter parameter, boolean shallow) throws ParameterCreationException {
      super(parameter, shallow);
      setAllowDuplicates(true);
   }

   @Override
   public void setPath(String path) {
      setFullName(path);
   }

   @Override
   protected Parameter copyImpl() throws ParameterCreationException {
      return new LoopParameter(this);
   }

   @Override
   protected ParentParameter copyImpl(boolean shallow) throws ParameterCreationException {
      return new LoopParameter(this, shallow);
   }
}
