/*
 * Checks how many Data parameters this parameter depends on against limits from its "equals",
 * "greaterthan" and "lessthan" attributes. Data parameters are counted both when they are direct
 * dependents and when they sit inside a MultiVariableParameter. A missing limit is stored as -1,
 * which means that limit is not checked. isValid counts once and caches the outcome, while resolve
 * only sets a flag.
 */
package com.ibm.aurora.rare.smdrules.parameters;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.exception.ParameterResolutionException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.parameter.DependentParameter;
import com.ibm.aurora.rare.core.parameter.MultiVariableParameter;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IConditionalParameter;

import java.util.List;
import java.util.Map;

public class CountBindings extends DependentParameter implements IConditionalParameter {

	/**
	 * A present limit attribute that is not an integer makes Integer.valueOf throw
	 * NumberFormatException here.
	 */
	public CountBindings (String name, Map<String, String> attributes) throws ParameterCreationException {
		super (name, attributes);
		if(hasAttribute("equals",getAttributes())) {
			_equals = Integer.valueOf(getAttribute("equals", getAttributes()));
		} else {
			_equals = -1;
		}
		if(hasAttribute(GREATER_THAN, getAttributes())) {
			_greaterthan = Integer.valueOf(getAttribute(GREATER_THAN, getAttributes()));
		} else {
			_greaterthan = -1;
		}
		if(hasAttribute(LESS_THAN, getAttributes())) {
			_lessthan = Integer.valueOf(getAttribute(LESS_THAN, getAttributes()));
		} else {
			_lessthan = -1;
		}
		// Starts true so the lessthan check in isValid still runs when no greaterthan limit is
		// set.
		_isValid = true;
		_validIsDetermined = false;
	}
	
	/**
	 * Carries over the cached validity and its determined flag, so a copy made after isValid
	 * returns the same answer without recounting.
	 */
	public CountBindings (CountBindings parameter) {
		super (parameter);
		_isValid = parameter._isValid;
		_isResolved = parameter._isResolved;
		_equals = parameter._equals;
		_lessthan = parameter._lessthan;
		_greaterthan = parameter._greaterthan;
		_validIsDetermined = parameter._validIsDetermined;
	}

	@Override
	protected Parameter copyImpl () throws ParameterCreationException {
		CountBindings copy = new CountBindings (this);
		return copy;
	}


	@Override
	public boolean isValid() {
		// The count is done only on the first call; later calls return the stored _isValid even if
		// the dependents change.
		if (!_validIsDetermined){
			List<Parameter> dependentParameters = getDependentParameters();
			int numBindings = 0;
			if(dependentParameters!=null && (!dependentParameters.isEmpty())) {
				for(Parameter param : dependentParameters) {
					// Only Data entries one level inside a MultiVariableParameter are counted;
					// other entry types are skipped.
					if(MultiVariableParameter.class.isInstance(param)) {
						MultiVariableParameter multiParam = (MultiVariableParameter) param;
						List<Parameter> dataParams = multiParam.getParameters();
						for(Parameter dataParam : dataParams){
							if(Data.class.isInstance(dataParam)){
								numBindings++;							
							}
						}
					} else if(Data.class.isInstance(param)) {
						numBindings++;
					}
				}
			}
			// An equals limit overrides the other two. Otherwise the limits form a strict range:
			// with greaterthan 1 and lessthan 4, only counts 2 and 3 pass.
			if(_equals!=-1) {
				_isValid = (numBindings == _equals);
			} else {
				if(_greaterthan!=-1) {
					_isValid = (numBindings > _greaterthan);
				}
				if(_isValid) {
					if(_lessthan!=-1) {
						_isValid = (numBindings < _lessthan);
					}
				}
			}
			_validIsDetermined = true;
		}
		return _isValid;
	}

	
	@Override
	public boolean isResolved() {
		return _isResolved;
	}
	
	@Override
	public void resolve (IVariationsInitializationHandle handle, InputScopeObject scopeList) throws ParameterResolutionException
	{
		if(!_isResolved) {
			_isResolved = true;
		}		
	}
	
	@Override
	public boolean validateMatchesAttributes (Map<String, String> attributes) {
		String value = getAttribute (EQUALS, attributes);
		// The int field is compared after unboxing, so the values are compared rather than the
		// objects; an absent attribute matches anything.
		if (value != null && Integer.valueOf(value) != _equals)
			return false;
		value = getAttribute (GREATER_THAN, attributes);
		if (value != null && Integer.valueOf(value) != _greaterthan)
			return false;
		value = getAttribute (LESS_THAN, attributes);
		if (value != null && Integer.valueOf(value) != _lessthan)
			return false;	
		return super.validateMatchesAttributes (attributes);     
	}
		
	public static final String TYPE = "countbindings";
	public static final String EQUALS = "equals";
	public static final String GREATER_THAN = "greaterthan";
	public static final String LESS_THAN = "lessthan";
	
	private boolean _isValid;
	private boolean _isResolved = false;
	private final int _equals;
	private final int _lessthan;
	private final int _greaterthan;
	private boolean _validIsDetermined;

}
