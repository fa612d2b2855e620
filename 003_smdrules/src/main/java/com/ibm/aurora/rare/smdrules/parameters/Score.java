/*
 * Produces a float score for a parameter, either fixed by the "value" attribute or computed by
 * applying a numeric or boolean rule from the rules library, optionally multiplied by a "weight".
 * A non-dependent score is computed in resolve from the single scope it is given. A dependent
 * score only keeps the handle in resolve and is computed on the first getScore call, from the
 * scopes of its dependent parameters that expose one. A flag caches that result, and copies take
 * over the cached state, handle and rule.
 */
package com.ibm.aurora.rare.smdrules.parameters;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.exception.ParameterResolutionException;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.parameter.DependentParameter;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IScopeParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IScorableParameter;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.aurora.rare.core.rule.INumericRule;
import com.ibm.aurora.rare.core.rule.IRule;
import com.ibm.aurora.rare.core.rule.RulesLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Score extends DependentParameter implements IScorableParameter {

    /**
     * "value" takes precedence over "rule": a fixed score is resolved at once and has no rule. A
     * rule must exist in the library and be numeric or boolean, or a ParameterCreationException is
     * thrown; without "weight" the rule result is used unscaled. A non-numeric value or weight
     * makes Float.parseFloat throw a NumberFormatException, which is not caught here.
     */
    public Score(String name, RulesLibrary rulesLibrary, Map<String, String> attributes) throws ParameterCreationException {
        super(name, attributes);
        this._scoreIsCalculated = false;
        this._ruleName = getAttribute("rule", attributes);
        this._resolvedHandle = null;
        String scoreValue = getAttribute("value", attributes);
        this._description = getAttribute("description", attributes);
        if (scoreValue != null) {
            this._score = Float.parseFloat(scoreValue);
            this._resolved = true;
            this._rule = null;
        } else if (this._ruleName != null) {
            this._rule = rulesLibrary.get(_ruleName);
            if (this._rule == null) {
                throw new ParameterCreationException("invalid rule (" + _ruleName + ") referenced by scoring parameter", getName());
            }
            if (!INumericRule.class.isInstance(this._rule)
                    && !IBooleanRule.class.isInstance(this._rule)) {
                throw new ParameterCreationException("invalid rule type referenced by scoring parameter", getName());
            }

            String weight = getAttribute("weight", attributes);
            if (weight != null) {
                this._hasWeight = true;
                this._weight = Float.parseFloat(weight);
            }
        } else {
            throw new ParameterCreationException("rule attribute is missing", getName());
        }
    }

    public Score(Score parameter) {
        super(parameter);
        this._score = parameter._score;
        this._rule = parameter._rule;
        this._ruleName = parameter._ruleName;
        this._resolved = parameter._resolved;
        this._weight = parameter._weight;
        this._hasWeight = parameter._hasWeight;
        this._scoreIsCalculated = parameter._scoreIsCalculated;
        this._resolvedHandle = parameter._resolvedHandle;
        this._description = parameter._description;
    }

    protected Parameter copyImpl() throws ParameterCreationException {
        Score copy = new Score(this);
        return copy;
    }

    /**
     * Only dependent scores are computed here, and only once. When the dependent list is null or
     * empty, the stored score is returned unchanged and the flag is still set.
     */
    public float getScore() throws ParameterResolutionException {
        if (this.isDependent() && !_scoreIsCalculated) {
            List<Parameter> dependentParameters = getDependentParameters();
            if (dependentParameters != null && !dependentParameters.isEmpty()) {
                // The reset comes before adding, so the stored score is the single rule result
                // computed from all collected scopes and not a sum over repeated calls.
                this._score = 0;
                List<InputScopeObject> scopes = new ArrayList<InputScopeObject>();
                for (Parameter param : dependentParameters) {
                    if (IScopeParameter.class.isInstance(param)) {
                        IScopeParameter scopeParam = (IScopeParameter) param;
                        scopes.add(scopeParam.getScope());
                    }
                }
                try {
                    this._score += calculateScore(_resolvedHandle, scopes);
                } catch (RAREException e) {
                    throw new ParameterResolutionException(this.getName(), e);
                }

            }
            // This line is not reached when the rule throws, so the flag stays false and the next
            // getScore call retries the computation.
            _scoreIsCalculated = true;
        }
        return this._score;
    }

    /**
     * The rule's description wins over the "description" attribute, so the attribute is returned,
     * possibly null, only for a fixed-value score.
     */
    public String getScoreDescription() {
        if (this._rule != null) {
            return this._rule.getDescription();
        }
        return _description;
    }

    /**
     * Fixed-value scores are already resolved and are skipped. If the rule throws, _resolved stays
     * false. A dependent score gets no scopes here; calling getScore before resolve passes a null
     * handle to the rule.
     */
    public void resolve(IVariationsInitializationHandle handle, InputScopeObject scopeList) throws ParameterResolutionException {
        if (!this._resolved) {
            if (!this.isDependent()) {
                try {
                    List<InputScopeObject> scopes = new ArrayList<InputScopeObject>();
                    scopes.add(scopeList);
                    this._score = calculateScore(handle, scopes);
                } catch (RAREException e) {
                    throw new ParameterResolutionException(this.getName(), e);
                }
                this._resolved = true;
            } else {
                this._resolvedHandle = handle;
                this._resolved = true;
            }
        }
    }

    /**
     * A boolean rule counts as 1 when true and 0 when false, and a numeric rule gives its
     * floatValue. For example, weight "2.5" with a true boolean rule gives 2.5, and an unweighted
     * numeric rule returning 4 gives 4. With no rule, the result is 0.
     */
    private float calculateScore(IVariationsInitializationHandle handle, List<InputScopeObject> scopeList) throws RAREException {
        float score = 0;
        float ruleScore = 0;
        if (INumericRule.class.isInstance(_rule)) {
            ruleScore = ((INumericRule) _rule).apply(scopeList, getAttributes(), handle).floatValue();
        } else if (IBooleanRule.class.isInstance(_rule)) {
            Boolean isTrue = ((IBooleanRule) _rule).apply(scopeList, getAttributes(), handle);
            if (isTrue) {
                ruleScore = 1;
            }
        }

        if (this._hasWeight) {
            score += this._weight * ruleScore;
        } else {
            score += ruleScore;
        }
        return score;
    }

    public boolean isResolved() {
        return this._resolved;
    }

    /**
     * Only attributes present in the map are compared, so a missing rule or weight counts as a
     * match. Weight uses exact float equality against _weight, which is 0 when no weight was
     * given, so "weight"="0" matches an unweighted score.
     */
    @Override
    public boolean validateMatchesAttributes(Map<String, String> attributes) {
        String ruleName = getAttribute("rule", attributes);
        if (ruleName != null) {
            if (!ruleName.equals(this._ruleName)) {
                return false;
            }
        }
        String weight = getAttribute("weight", attributes);
        if (weight != null) {
            if (Float.parseFloat(weight) != this._weight) {
                return false;
            }
        }
        return super.validateMatchesAttributes(attributes);
    }

    public static final String TYPE = "score";

    private float _score = 0;
    private float _weight = 0;
    private boolean _hasWeight = false;
    private boolean _resolved = false;
    protected final IRule<?> _rule;
    protected final String _ruleName;
    /**
     * This flag is consulted only for dependent scores.
     */
    private boolean _scoreIsCalculated;
    private String _description = null;
    /**
     * Set by resolve for dependent scores and used later by getScore; it is null until then.
     */
    private IVariationsInitializationHandle _resolvedHandle;

}
