package com.ibm.aurora.visCoach.core.rules;

import com.ibm.aurora.visCoach.core.inputs.InputManager;
import com.ibm.aurora.visCoach.core.inputs.InputScopeObject;

/**
 * Abstract class to define a visualization rule which resolves to a set of bindings and a score given experience with a visualization and a set context.
 * This class is the framework for a Subscopable object, with a set of parameters mapping onto the inputs for the scopes.
 *
 */
public abstract class VisRule {

    /**
     * The id is stored as given and is not checked for null; toString would then begin with
     * "null".
     */
    public VisRule(String id){
        _id = id;
    }

    /**
     * Copies every field, so a field added to this class must also be copied here or copies will
     * silently fall back to its default.
     */
    public VisRule(VisRule visRule){
        _id = visRule._id;
        _bIsRequired = visRule._bIsRequired;
        _description = visRule._description;
        _fWeight = visRule._fWeight;
        _hasWeight = visRule._hasWeight;
        _hasScore = visRule._hasScore;
    }

    /////////////////////////////////////  Property Accessors  //////////////////////////////////////


    /**
     * Returns the description of this rule.
     *
     * @return The description of this rule.
     */
    public String getDescription(){
        return _description;
    }

    /**
     * Returns true if this rule required to use this visualization, false otherwise.
     *
     * @return true if this rule required to use this visualization, false otherwise
     */
    public boolean isRequired(){
        return _bIsRequired;
    }

    /**
     * Returns true if this is scorable. i.e. false if this is a rule that presents requirements that is unfulfilled and therefore requires correction)
     *
     * @return If this is a scorable rule (i.e. false if this is a rule that presents requirements that is unfulfilled and therefore requires correction)
     */
    public boolean isScorable(){
        return _hasScore;
    }

    /**
     * Returns the weight defined for this rule.
     *
     * @return The weight defined for this rule
     */
    public float getWeight(){
        return _fWeight;
    }

    /**
     * Returns true if this rule has a weight, false otherwise.
     *
     * @return true if this rule has a weight defined for it, false otherwise
     */
    public boolean hasWeight(){
        return _hasWeight;
    }

    /**
     * Returns the id of this rule.
     *
     * @return The id of this rule
     */
    public String getId(){
        return _id;
    }


    /**
     * Returns the string representation of this rule.
     *
     * @return The string representation of this rule
     */
    @Override
    public String toString(){
        // A null description prints only the id, without the parentheses, e.g. "r1" rather than
        // "r1 (null)".
        return _id + ((null == _description) ? "" : (" (" + _description + ")"));
    }


    
    /// To be called by subclasses on their own instances of themselves
     
	/**
	 * Last call to bind this rule to the bindings of the scope variables from the input object. Any binding that utilize this will want to call the resolve method on
     * it!
     *
     * @param inputM The input manager to use for binding
     * @return false if it fails
     */
    abstract public boolean isResolvable(InputManager inputM);

    /**
     * Last call to bind this rule to the bindings of the scope variables from the input object. Any binding that utilize this will want to call the resolve method on
     * it!
     *
     * @param activityInput The InputScopeObject to bind the scope variables of
     * @return false if the rule cannot be resolved fully for the passed in scope
     */
    abstract public boolean isResolvable(InputScopeObject activityInput);

    /**
     * Computes and returns the value of the passed in score, given this as a context.
     *
     * @param activityInput The InputScopeObject to bind the scope variables of
     * @return Returns the value of the passed in score, given this as a context
     */
    abstract public float getScore(InputScopeObject activityInput);

    /**
     * Computes and returns the value of the passed in score, given this as a context.
     *
     * @param inputM The InputManager to bind the scope variables of
     * @return Returns the value of the passed in score, given this as a context
     */
    abstract public float getScore(InputManager inputM);



    /////////////////////////////////////  Property Mutators  //////////////////////////////////////

    /**
     * Sets whether this rule is required to use this visualization or not
     *
     * @param isRequired true if this rule required to use this visualization, false otherwise
     */
    public void setRequired(boolean isRequired){
        // Independent of _hasScore; nothing here keeps the required and scorable flags consistent
        // with each other.
        _bIsRequired = isRequired;
    }

    /**
     * Sets the weight for this rule
     *
     * @param fWeight The weight for this rule
     */
    public void setWeight(float fWeight){
        _fWeight = fWeight;
        // Setting any weight marks the rule as weighted, even 0.0f, and nothing here clears the
        // flag again.
        _hasWeight = true;
    }

    /**
     * Sets the description of this rule.
     *
     * @param description The string description of this rule
     */
    public void setDescription(String description){
        _description = description;
    }

    /**
     * Sets it to have a score, rather than being required. This becomes true if when a template fills in the vis parameters,
     * there are still unbound variables, then by setting it to scored, we allow it to not filter out/work on partial sets.
     *
     * @param hasScore If this is a scored rule (i.e. false if this is a requirement rule that filters out those that don't fulfill specific requirements)
     */
    public void setHasScore(boolean hasScore){
        _hasScore = hasScore;
    }


    /**
     * Final, so the id is fixed at construction and kept by copies; there is no setter.
     */
    private final String _id;

    private boolean _bIsRequired = false;
    private float _fWeight = 0.0f;
    /**
     * Needed because a _fWeight of 0.0f cannot tell "no weight set" apart from an explicit zero
     * weight.
     */
    private boolean _hasWeight = false;

    private String _description = null;


    /**
     * Starts false, so a new rule is not scorable until setHasScore(true) is called; the copy
     * constructor keeps whatever the source had.
     */
    private boolean _hasScore = false;
}
