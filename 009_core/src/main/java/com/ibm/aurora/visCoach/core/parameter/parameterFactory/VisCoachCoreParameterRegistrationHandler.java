/*
 * Registers one IIndividualParameterFactory for each of four core parameter types with a
 * ParameterFactory, using the type keys "variation", "multivariation", "parent" and "loop". Each
 * factory is an anonymous class that ignores the attribute map and builds a new parameter from the
 * name alone. Calling register on a factory is what lets it create these types by key.
 */
package com.ibm.aurora.visCoach.core.parameter.parameterFactory;

import com.ibm.aurora.visCoach.core.parameter.VisLoopParameter;
import com.ibm.aurora.visCoach.core.parameter.VisMultiVariableParameter;
import com.ibm.aurora.visCoach.core.parameter.VisParameter;
import com.ibm.aurora.visCoach.core.parameter.VisParentParameter;
import com.ibm.aurora.visCoach.core.parameter.VisVariableParameter;

import java.util.Map;

/**
 * Handler used to register the core/default VisParameters in a ParameterFactory, which can then be queried
 * to create parameters of those types.
 *
 */
public class VisCoachCoreParameterRegistrationHandler{

    /**
     * Registers all the default types of VisParameters in the passed in VisParameterFactory.
     *
     * @param parameterFactory The VisParameterFactory used to construct VisParameters
     */
    public void register(ParameterFactory parameterFactory){

    	// The key comes from VisVariableParameter.type rather than a literal, so it matches the
    	// constant that class declares.
    	parameterFactory.checkAndRegisterIndividualParameterFactory(VisVariableParameter.type,
                new IIndividualParameterFactory() {
        
                    @Override
                    public VisParameter createVisParameter(String name, Map<String, String> attributeMap) {
                        // The new parameter has no variations and a variation index of -1 until
                        // children and a choice are added.
                        return new VisVariableParameter(name);
                    }
                });
        
    	// Bound to the literal key "multivariation", which builds a VisMultiVariableParameter.
    	parameterFactory.checkAndRegisterIndividualParameterFactory("multivariation",
                        new IIndividualParameterFactory() {
                
                           @Override
                            public VisParameter createVisParameter(String name, Map<String, String> attributeMap) {
                                return new VisMultiVariableParameter(name);
                            }
                        });
        
    	// Builds a plain VisParentParameter, the base class of the variation parameter.
    	parameterFactory.checkAndRegisterIndividualParameterFactory("parent",
                    new IIndividualParameterFactory() {
            
                       @Override
                        public VisParameter createVisParameter(String name, Map<String, String> attributeMap) {
                            return new VisParentParameter(name);
                        }
                    });
    	
    	// Bound to the literal key "loop", which builds a VisLoopParameter.
    	parameterFactory.checkAndRegisterIndividualParameterFactory("loop",
                new IIndividualParameterFactory() {

                      @Override
                       public VisParameter createVisParameter(String name, Map<String, String> attributeMap) {
                           return new VisLoopParameter(name);
                       }
                   });
    }

}
