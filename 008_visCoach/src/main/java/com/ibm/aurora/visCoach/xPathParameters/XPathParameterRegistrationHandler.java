/*
 * Ties eight parameter type keys to factories that build the matching XPath parameter classes. The
 * constructor stores one rules manager, and register hands each key and its factory to a
 * ParameterFactory. Each factory passes the parameter id, the argument map and that same rules
 * manager to the parameter's constructor, so every parameter built through this handler shares one
 * manager.
 */
package com.ibm.aurora.visCoach.xPathParameters;

import com.ibm.aurora.visCoach.core.parameter.VisCoachParameterCreationException;
import com.ibm.aurora.visCoach.core.parameter.VisParameter;
import com.ibm.aurora.visCoach.core.parameter.parameterFactory.IIndividualParameterFactory;
import com.ibm.aurora.visCoach.core.parameter.parameterFactory.ParameterFactory;
import com.ibm.aurora.visCoach.core.rules.RulesManager;
import com.ibm.aurora.visCoach.xPathRulesExtensions.XPathVisRule;

import java.util.Map;

public class XPathParameterRegistrationHandler {

    /**
     * Final and set once in the constructor; every factory registered below hands this same
     * instance to the parameters it creates.
     */
    private final RulesManager<XPathVisRule> _rulesManager;

    public XPathParameterRegistrationHandler(RulesManager<XPathVisRule> rulesManager) {
        _rulesManager = rulesManager;
    }

    /**
     * Nothing is built here: a VisCoachParameterCreationException can only surface later, when the
     * ParameterFactory calls one of these factories and a parameter constructor rejects its
     * arguments.
     */
    public void register(ParameterFactory parameterFactory) {
        // The id and args pass through unchanged, so any checks on the arguments happen inside
        // each parameter class, not in this handler.
        parameterFactory.checkAndRegisterIndividualParameterFactory("bool", new IIndividualParameterFactory() {

            @Override
            public VisParameter createVisParameter(String id, Map<String, String> args) throws VisCoachParameterCreationException {
                return new VisBoolParameter(id, _rulesManager, args);
            }

        });
        parameterFactory.checkAndRegisterIndividualParameterFactory("node", new IIndividualParameterFactory() {

            @Override
            public VisParameter createVisParameter(String id, Map<String, String> args) throws VisCoachParameterCreationException {
                return new VisNodeParameter(id, _rulesManager, args);
            }

        });
        // "multinode" and "node" are separate keys with separate classes, so the type key in a
        // definition alone decides which one is built.
        parameterFactory.checkAndRegisterIndividualParameterFactory("multinode", new IIndividualParameterFactory() {

            @Override
            public VisParameter createVisParameter(String id, Map<String, String> args) throws VisCoachParameterCreationException {
                return new VisMultiNodeParameter(id, _rulesManager, args);
            }

        });
        parameterFactory.checkAndRegisterIndividualParameterFactory("number", new IIndividualParameterFactory() {

            @Override
            public VisParameter createVisParameter(String id, Map<String, String> args) throws VisCoachParameterCreationException {
                return new VisNumericParameter(id, _rulesManager, args);
            }

        });
        parameterFactory.checkAndRegisterIndividualParameterFactory("string", new IIndividualParameterFactory() {

            @Override
            public VisParameter createVisParameter(String id, Map<String, String> args) throws VisCoachParameterCreationException {
                return new VisStringParameter(id, _rulesManager, args);
            }

        });
        parameterFactory.checkAndRegisterIndividualParameterFactory("option", new IIndividualParameterFactory() {

            @Override
            public VisParameter createVisParameter(String id, Map<String, String> args) throws VisCoachParameterCreationException {
                return new VisOptionParameter(id, _rulesManager, args);
            }

        });
        parameterFactory.checkAndRegisterIndividualParameterFactory("score", new IIndividualParameterFactory() {

            @Override
            public VisParameter createVisParameter(String id, Map<String, String> args) throws VisCoachParameterCreationException {
                return new VisScoreParameter(id, _rulesManager, args);
            }

        });
        // Last of the eight registrations, in the same pattern as the others; a new type needs its
        // own key and factory added here.
        parameterFactory.checkAndRegisterIndividualParameterFactory("nodecontents", new IIndividualParameterFactory() {

            @Override
            public VisParameter createVisParameter(String id, Map<String, String> args) throws VisCoachParameterCreationException {
                return new VisNodeContentsParameter(id, _rulesManager, args);
            }

        });
    }

}
