/*
 * Models a parameter whose children are alternative variations, with one integer index marking the
 * chosen one. The index is written as a plain decimal string by serializeVariationChoices and read
 * back by deserializeVariationChoices from a position inside a longer key. Alongside the index it
 * carries a resolution group name taken from another group member, a transient flag and a flag for
 * enumerating all variations.
 */
package com.ibm.aurora.visCoach.core.parameter;

import com.ibm.aurora.visCoach.core.parameter.interfaces.IResolutionGroupMember;

/**
 * Class representing a parameter that can be one of several variations at a time.
 *
 */
public class VisVariableParameter extends VisParentParameter implements IResolutionGroupMember {

	/**
	 * Key under which VisCoachCoreParameterRegistrationHandler binds the factory that builds this
	 * parameter type.
	 */
	static final public String type = "variation";



	public VisVariableParameter(String name){
		super(name);
	}

	public VisVariableParameter(VisVariableParameter parameter) throws VisCoachParameterCreationException{
		// The parent state is copied by super first, then the variation index, group tag and
		// enumeration flag are copied.
		super(parameter);
		_currentVariation = parameter._currentVariation;
		_resolutionGroupTag = parameter._resolutionGroupTag;
		_enumerateVariations = parameter._enumerateVariations;
	}

	public VisVariableParameter(VisVariableParameter parameter, boolean shallow) throws VisCoachParameterCreationException {
		super(parameter, shallow);
		_currentVariation = parameter._currentVariation;
		_resolutionGroupTag = parameter._resolutionGroupTag;
		_enumerateVariations = parameter._enumerateVariations;
	}

	public int getNumVariations(){
		return getNumChildren();
	}

	public VisParameter getCurrentVariation() {
		// Precondition: an index has been set, because the field starts at -1 and is used directly
		// to index the child list.
		return childList.get(_currentVariation);
	}

	public int getcurrentVariationIndex() {
		return _currentVariation;
	}

	public void setcurrentVariation(int variation) {
		_currentVariation = variation;
	}

	public void addVariation(VisParameter parameter){
		addChildParameter(parameter);
	}

	public String serializeVariationChoices(){

		return _currentVariation + "";
	}

	/**
	 * Reads the run of digits starting at index and returns the position just after it. For key
	 * "a12b" and index 1 the index becomes 12 and 3 is returned. If the character at index is not
	 * a digit, nothing changes and index is returned. index must be below key.length().
	 */
	public int deserializeVariationChoices(String key, int index){
		int currentIndex = index;

		int keyLength = key.length();

		if (key.charAt(currentIndex) >= '0' && key.charAt(currentIndex) <= '9') {

			int numericEndIndex = currentIndex+1;

			// Consume the remaining digits of the variation index
			while(numericEndIndex < keyLength && key.charAt(numericEndIndex) >= '0' && key.charAt(numericEndIndex) <= '9'){
				++numericEndIndex;
			}

			// A digit run too long for an int makes Integer.parseInt throw NumberFormatException.
			_currentVariation = Integer.parseInt(key.substring(currentIndex, numericEndIndex));
			currentIndex = numericEndIndex;

		}


		return currentIndex;
	}


	@Override
	public void setToResolutionGroup(IResolutionGroupMember resolutionGroupParameter) {
		// Only the other member's group name is kept, not a reference to the member.
		_resolutionGroupTag = resolutionGroupParameter.getResolutionGroupName();

	}

	@Override
	public String getResolutionGroupName() {
		return _resolutionGroupTag;
	}

	public boolean isTransient() {
		return _isTransient;
	}

	public void setTransient(boolean isTransient) {
		_isTransient = isTransient;
	}


	public void setEnumerateAllVariationsActive(boolean allow){
		_enumerateVariations = allow;
	}

	public boolean enumerateAllVariationsActive(){
		return _enumerateVariations;
	}



	/**
	 * Starts at -1 until setcurrentVariation or deserializeVariationChoices assigns a child
	 * position.
	 */
	private int _currentVariation = -1;

	private boolean _isTransient = false;

	private String _resolutionGroupTag = null;


	private boolean _enumerateVariations = true;

}
