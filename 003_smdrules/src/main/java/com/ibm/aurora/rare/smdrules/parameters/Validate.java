/*
 * Decides a boolean validity, either fixed by the "value" attribute or by applying a rule from the
 * rules library. A boolean rule's result is used directly, and a numeric rule counts as valid when
 * its integer part is non-zero. A non-dependent parameter is evaluated in resolve against the
 * scope passed in. A dependent one keeps the handle from resolve and is evaluated on the first
 * isValid call, using the scopes of its dependent parameters that expose one.
 */
package com.ibm.aurora.rare.smdrules.parameters;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.exception.ParameterResolutionException;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.parameter.DependentParameter;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IResolvableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IScopeParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IValidationParameter;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.aurora.rare.core.rule.INumericRule;
import com.ibm.aurora.rare.core.rule.IRule;
import com.ibm.aurora.rare.core.rule.RulesLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Validate extends DependentParameter implements IValidationParameter, IResolvableParameter {

    public static final String TYPE = "validate";

    /**
     * Only the exact string "true" makes a fixed value valid; "TRUE" or "yes" give false. Any rule
     * type is accepted here, but a rule that is neither boolean nor numeric always evaluates to
     * false. A rule-based parameter is not resolved until resolve runs.
     */
    public Validate(String name, RulesLibrary rulesLibrary, Map<String, String> attributes) throws ParameterCreationException {
        super(name, attributes);

        String ruleName = getAttribute("rule", attributes);
        String value = getAttribute("value", attributes);
        if (value != null) {
            this._isValid = value.equals("true");
            this._isResolved = true;
            this._validIsDetermined = true;
            this._rule = null;
        } else if (ruleName != null) {
            this._rule = rulesLibrary.get(ruleName);
            if (this._rule == null) {
                throw new ParameterCreationException("invalid rule (" + ruleName + ") referenced by validation parameter", getName());
            }
            this._validIsDetermined = false;
        } else {
            throw new ParameterCreationException("rule and value attributes are missing, at least one of the two is required",
                    this.getName());
        }
        this._resolvedHandle = null;
    }

    public Validate(Validate parameter) {
        super(parameter);
        this._rule = parameter._rule;
        this._isValid = parameter._isValid;
        this._isResolved = parameter._isResolved;
        this._validIsDetermined = parameter._validIsDetermined;
        this._resolvedHandle = parameter._resolvedHandle;
    }

    protected Parameter copyImpl() throws ParameterCreationException {
        Validate copy = new Validate(this);
        return copy;
    }

    /**
     * With a null or empty dependent list the flag is never set, so each call checks again and
     * returns the current _isValid, which is false by default. A non-dependent rule-based
     * parameter returns false before resolve.
     */
    public boolean isValid() throws ParameterResolutionException {
        if (isDependent() && !_validIsDetermined) {
            List<InputScopeObject> inputs = new ArrayList<InputScopeObject>();
            List<Parameter> dependentParameters = getDependentParameters();
            if (dependentParameters != null && !dependentParameters.isEmpty()) {
                for (Parameter param : dependentParameters) {
                    if (IScopeParameter.class.isInstance(param)) {
                        IScopeParameter scopeParam = (IScopeParameter) param;
                        inputs.add(scopeParam.getScope());
                    }
                }
                // A rule failure throws before the flag is set, so a later call retries.
                _isValid = isValid(_resolvedHandle, inputs);
                _validIsDetermined = true;
            }
        }
        return _isValid;
    }

    public boolean isResolved() {
        return _isResolved;
    }

    /**
     * Nothing here stops repeated calls: each call re-evaluates a non-dependent rule and replaces
     * the earlier result. A non-dependent fixed value has no rule, so this method leaves it
     * unchanged.
     */
    public void resolve(IVariationsInitializationHandle handle, InputScopeObject scopeList) throws ParameterResolutionException {
        if (!this.isDependent()) {
            if (_rule != null) {
                List<InputScopeObject> inputs = new ArrayList<InputScopeObject>();
                inputs.add(scopeList);
                _isValid = isValid(handle, inputs);
                _isResolved = true;
            }
        } else {
            this._resolvedHandle = handle;
            this._isResolved = true;
        }
    }

    private boolean isValid(IVariationsInitializationHandle handle, List<InputScopeObject> inputs) throws ParameterResolutionException {
        try {
            boolean isValid = false;
            if (IBooleanRule.class.isInstance(_rule)) {
                isValid = ((IBooleanRule) _rule).apply(inputs, getAttributes(), handle);
            } else if (INumericRule.class.isInstance(_rule)) {
                // intValue truncates, so 0.7 becomes 0 and is invalid, while -2 is valid.
                int value = ((INumericRule) _rule).apply(inputs, getAttributes(), handle).intValue();
                isValid = value != 0;
            }
            return isValid;
        } catch (RAREException e) {
            throw new ParameterResolutionException(this.getName(), e);
        }
    }

    @Override
    public boolean validateMatchesAttributes(Map<String, String> attributes) {
        String ruleName = getAttribute("rule", attributes);
        if (ruleName != null) {
            // The comparison uses this parameter's stored "rule" attribute, since the rule name is
            // not kept in a field.
            if (!ruleName.equals(this.getAttributes().get("rule"))) {
                return false;
            }
        }
        return super.validateMatchesAttributes(attributes);
    }

    @Override
    public String toString() {
        // Joins the rule description (or "null"), the resolved, determined and valid flags with
        // dashes. For example, a fixed "true" value prints "Validate-null-true-true-true".
        return "Validate-" + (this._rule == null ? null : this._rule.getDescription()) + "-" + this._isResolved + "-" + this._validIsDetermined + "-" + this._isValid;
    }

    private boolean _isResolved = false;
    private final IRule _rule;
    private boolean _validIsDetermined;
    private boolean _isValid;
    private IVariationsInitializationHandle _resolvedHandle;

}
