/*
 * Acts as a validation parameter that is invalid when each dependent parameter's current variation
 * name equals the entry at the same position in its "variationList" attribute, and valid
 * otherwise. The constructor splits that attribute into a positional list and checks its length
 * against the dependent parameters. resolve() marks the parameter resolved and, for a
 * non-dependent parameter, fixes the result as invalid. isValid() computes the result for
 * dependent parameters on its first call and caches it through _validIsDetermined; the copy
 * constructor carries that cache over.
 */
package com.ibm.aurora.rare.vcv5lib.parameters;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.exception.ParameterResolutionException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.parameter.DependentParameter;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.VariableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IResolvableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IValidationParameter;

import java.util.List;
import java.util.Map;

/**
 * Checks that the currently selected variations do not match a specific variation list, where the list is of the form, e.g.,
 * ["Simple", "A"] (it matches, if dependent parameter 1 is "Simple" and dependent parameter 2 is "A"). For non-dependent parameters, it
 * always results in an invalid state.
 * 
 */

public class ValidateNotVariation extends DependentParameter implements com.ibm.aurora.rare.core.parameter.interfaces.IValidationParameter,
        IResolvableParameter {

    public static final String type = "validateNotVariation";

    private boolean _isValid;

    public ValidateNotVariation(String id, Map<String, String> attributes) throws ParameterCreationException {
        super(id, attributes);
        // A non-dependent parameter may omit the attribute, leaving _variationList null.
        _variationList = getAttribute("variationList", attributes);
        if (isDependent() && _variationList == null) {
            throw new ParameterCreationException("VariationList attribute required for Dependent validateNotVariation parameter", getName());
        }

        // Entry i of _selectedVariations is later compared with dependent parameter i, so the size
        // check below keeps the loop in isValid() within range for both lists.
        _selectedVariations = tokenizeList(_variationList);
        if (isDependent() && (_selectedVariations.size() != getDependentParametersNames().size())) {
            throw new ParameterCreationException("VariationList does not match dependent parameters", getName());
        }

        // Forces the first isValid() call on a dependent parameter to compute the match.
        _validIsDetermined = false;

    }

    // cloning
    public ValidateNotVariation(ValidateNotVariation parameter) {
        super(parameter);
        // The cached verdict is copied too, so a copy made after isValid() returns it without
        // re-reading the current variations; the selected-variations list reference is shared
        // between original and copy.
        _isValid = parameter._isValid;
        _isResolved = parameter._isResolved;
        _validIsDetermined = parameter._validIsDetermined;
        _variationList = parameter._variationList;
        _selectedVariations = parameter._selectedVariations;
    }

    protected Parameter copyImpl() throws ParameterCreationException {
        ValidateNotVariation copy = new ValidateNotVariation(this);
        return copy;
    }

    public boolean isValid() throws ParameterResolutionException {
        // The match is computed only once; later calls return the stored result even if the
        // dependent parameters' variations have changed since.
        if (isDependent() && !_validIsDetermined) {
            boolean matches = true;
            List<Parameter> dependentParameters = getDependentParameters();
            for (int i = 0; i < dependentParameters.size(); i++) {
                Parameter param = dependentParameters.get(i);
                String option = _selectedVariations.get(i);
                // A dependent parameter that is not a VariableParameter ends the loop as a
                // non-match, which makes this parameter valid.
                if (!VariableParameter.class.isInstance(param)) {
                    matches = false;
                    break;
                }
                VariableParameter varParameter = (VariableParameter) param;
                // Example: with list ["Simple", "A"] and current variations Simple and A, matches
                // stays true and isValid returns false; with Simple and B, matches becomes false
                // and isValid returns true.
                if (!varParameter.getCurrentVariation().getName().equals(option)) {
                    matches = false;
                }
            }
            // invalid where the current variations match the parameter's variation list
            _isValid = !matches;
            _validIsDetermined = true;
        }

        return _isValid;
    }

    public boolean isResolved() {
        return _isResolved;
    }

    public void resolve(IVariationsInitializationHandle handle, InputScopeObject scopeList) throws ParameterResolutionException {
        // a non-dependent parameter is always invalid; dependent ones are determined in isValid()

        if (!isDependent()) {
            _isValid = false;
            _isResolved = true;
        }

        else
            // set flag
            _isResolved = true;
    }

    private boolean _isResolved = false;
    private String _variationList = null;
    private List<String> _selectedVariations = null;
    private boolean _validIsDetermined;

    @Override
    public boolean validateMatchesAttributes(Map<String, String> attributes) {

        // The attributes match only if both sides lack "variationList" or both hold the same
        // string; only then does the superclass compare its own attributes.
        String variationList = getAttribute("variationList", attributes);

        if ((variationList == null && _variationList != null) || (_variationList == null && variationList != null)
                || (variationList != null && !variationList.equals(_variationList)))
            return false;

        return super.validateMatchesAttributes(attributes);

    }

}
