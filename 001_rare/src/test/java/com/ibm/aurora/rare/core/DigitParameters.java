/*
 * Supplies two test parameter types to the engine through a map keyed by template name. A file
 * provider receives the map from factories() and builds a Digits or Odd parameter wherever a
 * template names "digits" or "odd". Digits offers one Digit scope for each value 0 to 5 and
 * records the scope the engine resolves it to. Odd then reads those recorded values, or a switch's
 * current case name, to decide validity. Odd therefore needs its Digits dependencies resolved
 * before isValid runs.
 */
package com.ibm.aurora.rare.core;

import com.ibm.aurora.rare.IIndividualParameterFactory;
import com.ibm.aurora.rare.IInputManager;
import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.parameter.DependentParameter;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.ParentParameter;
import com.ibm.aurora.rare.core.parameter.VariableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IBindingParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IMultiResolvableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IResolutionGroupMember;
import com.ibm.aurora.rare.core.parameter.interfaces.IValidationParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Test parameter types: "digits" binds one or more of the digits 0..5, "odd" checks that what it depends on is odd. */
public class DigitParameters {

    /**
     * A new HashMap is built on every call. Each factory passes the template's name and properties
     * straight to the constructor, so attributes such as maxBindings come from the template.
     */
    public static Map<String, IIndividualParameterFactory> factories() {
        Map<String, IIndividualParameterFactory> factories = new HashMap<String, IIndividualParameterFactory>();
        factories.put("digits", new IIndividualParameterFactory() {
            public Parameter createVisParameter(String name, Map<String, String> properties) {
                return new Digits(name, properties);
            }
        });
        factories.put("odd", new IIndividualParameterFactory() {
            public Parameter createVisParameter(String name, Map<String, String> properties) {
                return new Odd(name, properties);
            }
        });
        return factories;
    }

    /**
     * A scope that carries one digit. It is built with a null input manager, and Odd reads only
     * its value field.
     */
    static class Digit extends InputScopeObject {
        final int value;

        Digit(int value) {
            super((IInputManager) null);
            this.value = value;
        }

        /**
         * The value is final and is the only state, so a fresh Digit with the same value is a full
         * copy.
         */
        @Override
        public InputScopeObject clone() {
            return new Digit(value);
        }
    }

    static class Digits extends ParentParameter implements IBindingParameter, IMultiResolvableParameter {
        private Digit mScope;

        Digits(String name, Map<String, String> attributes) {
            super(name, attributes);
        }

        /**
         * The copy points at the same Digit object as its source rather than a clone, so a
         * resolved copy stays bound to the same digit.
         */
        Digits(Digits from, boolean shallow) throws ParameterCreationException {
            super(from, shallow);
            mScope = from.mScope;
        }

        @Override
        protected Parameter copyImpl() throws ParameterCreationException {
            return new Digits(this, false);
        }

        @Override
        protected ParentParameter copyImpl(boolean shallow) throws ParameterCreationException {
            return new Digits(this, shallow);
        }

        /**
         * Ignores both arguments and returns six new Digit scopes in ascending order, 0 through 5,
         * on every call. In the engine test's ranking of checks.xml, only the entries for 1, 3 and
         * 5 are expected to remain.
         */
        public List<? extends InputScopeObject> resolvePossibleVariations(IVariationsInitializationHandle handle, InputScopeObject where) {
            List<Digit> digits = new ArrayList<Digit>();
            for (int i = 0; i <= 5; i++) digits.add(new Digit(i));
            return digits;
        }

        /**
         * The cast assumes the engine passes back one of the scopes from
         * resolvePossibleVariations; any other scope type throws ClassCastException.
         */
        public void resolve(IVariationsInitializationHandle handle, InputScopeObject where) {
            mScope = (Digit) where;
        }

        public boolean isResolved() { return mScope != null; }
        public InputScopeObject getScope() { return mScope; }
        public int getMinBindings() { return 1; }
        /**
         * Reads the maxBindings attribute on every call, so a missing or non-numeric attribute
         * makes Integer.parseInt throw NumberFormatException. The minimum is fixed at one.
         */
        public int getMaxBindings() { return Integer.parseInt(getAttribute("maxBindings")); }
        public boolean allowsBindingSizeVariations() { return false; }
        public boolean allowsEnumerateAllPossiblities() { return true; }
        public boolean allowsEnumerateAllOrderings() { return false; }
        public void setToResolutionGroup(IResolutionGroupMember group) { }
        public String getResolutionGroupName() { return "digits"; }
    }

    /** Valid when every dependency is odd: a bound digit, or the name of a switch's current case. */
    static class Odd extends DependentParameter implements IValidationParameter {
        Odd(String name, Map<String, String> attributes) {
            super(name, attributes);
        }

        Odd(Odd from) {
            super(from);
        }

        @Override
        protected Parameter copyImpl() {
            return new Odd(this);
        }

        /**
         * Stops at the first even value. A Digits dependency gives its resolved digit; any other
         * dependency is cast to VariableParameter, and its current variation name must parse as an
         * integer. For 3, 3 % 2 is 1 and the loop goes on; for 4, 4 % 2 is 0 and the result is
         * false. With no dependencies the result is true.
         */
        public boolean isValid() {
            for (Parameter p : getDependentParameters()) {
                int value = p instanceof Digits ? ((Digits) p).mScope.value
                        : Integer.parseInt(((VariableParameter) p).getCurrentVariation().getName());
                if (value % 2 == 0) return false;
            }
            return true;
        }

        /**
         * Validity is computed from the dependencies when it is checked, so there is nothing to
         * bind and the parameter reports itself resolved at once.
         */
        public void resolve(IVariationsInitializationHandle handle, InputScopeObject where) { }
        public boolean isResolved() { return true; }
    }
}
