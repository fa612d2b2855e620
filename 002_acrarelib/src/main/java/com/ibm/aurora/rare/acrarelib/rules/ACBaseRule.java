package com.ibm.aurora.rare.acrarelib.rules;

import com.ibm.aurora.rare.acrarelib.rules.util.InputNodeIterator;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.smdrules.rules.BaseRule;
import com.ibm.aurora.rare.smdrules.utils.RulesUtil;

import java.util.List;
import java.util.Map;

/**
 * useful base rule that some other ACrare rules derive from
 */
abstract public class ACBaseRule extends BaseRule
{
   private static final String PARAM_DISABLED = "disabled";

   /**
    * a convenience function to get an input node iterator
    * 
    * @param inputs list of input nodes
    * @return input node iterator
    */
   protected InputNodeIterator getIterator(List<? extends InputScopeObject> inputs)
   {
      return new InputNodeIterator(inputs, skipNodeInContext());
   }
   
   @Override
   public void setProperties(Map<String, String> properties)
   {
      super.setProperties(properties);
      disabled = RulesUtil.getAttribute(PARAM_DISABLED, properties, disabled);      
   }
   
   /**
    * signals whether the rule is disabled
    * 
    * @return true if the rule is disabled
    */
   protected boolean disabled()
   {
      return disabled;
   }
   
   /**
    * Whether to skip nodes in search context
    * 
    * @return true if to skip nodes in search context
    */
   abstract protected boolean skipNodeInContext();

   private boolean disabled = false;

}
