package com.ibm.aurora.rare.core.variationengine;

import com.ibm.aurora.rare.core.parameter.MultiVariableParameter;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.ParentParameter;
import com.ibm.aurora.rare.core.parameter.ScopeParentParameter;
import com.ibm.aurora.rare.core.parameter.VariableParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * This object encapsulates the process of (deserializing) and setting
 * parameters in the tree to comply to a variation key.
 * 
 */
public class VariationTree {
    /**
     * Construct a Variation tree with given a copy of a scope root
     * 
     * @param root the root
     */
    public VariationTree(ScopeParentParameter root) {
	mTreeRoot = root;
    }

    /**
     * @return the variation tree root parameter.
     */
    public ScopeParentParameter getRoot() {
	return mTreeRoot;
    }

    /**
     * Applies the given variation key to this tree.
     * 
     * @param key the variation key to deserialize
     */
    public void setToVariationKey(StringBuilder key) {
	if (key.length() > 0) {
	    setToVariationKey(key, 0, mTreeRoot);
	}
    }

    /**
     * recursive function that takes a serialized variations and apply each
     * variation choice to the tree at their respective parameter.
     * 
     * 
     * @param key the variation key
     * @param keyIndex start location in variation key
     * @param parameter the current parameter
     * @return next variation character index to deserialize.
     */
    private int setToVariationKey(StringBuilder key, int keyIndex, ParentParameter parameter) {
	List<Parameter> currentVariations;
	List<ParentParameter> currentParentParameters;
	int currentIndex = keyIndex;
	if (VariableParameter.class.isInstance(parameter)) {
	    currentIndex = ((VariableParameter) parameter).deserializeVariationChoices(key, currentIndex);
	    // Send children parent parameters of the variations only
	    if (MultiVariableParameter.class.isInstance(parameter)) {
		currentVariations = ((MultiVariableParameter) parameter).getCurrentVariations();
	    } else {
		currentVariations = new ArrayList<Parameter>();
		currentVariations.add(((VariableParameter) parameter).getCurrentVariation());
	    }
	    currentParentParameters = Utils.getParentParametersFromParameterList(currentVariations);
	} else {
	    currentParentParameters = Utils.getParentParametersFromParameterList(parameter.getParameters());
	}

	// iterate over parameter children and apply their variation
	if (key.charAt(currentIndex) == '(') {
	    currentIndex++;
	    for (ParentParameter child : currentParentParameters) {
		if (key.charAt(currentIndex) != ',') {
		    currentIndex = setToVariationKey(key, currentIndex, child);
		}
		if (key.charAt(currentIndex) == ',') {
		    currentIndex++;
		}
	    }
	    // skip the end bracket of child/parent env
	    currentIndex++;

	}

	return currentIndex;
    }

    private ScopeParentParameter mTreeRoot = null;
}
