/*
 * Groups scope objects under string names, while itself acting as a scope object so that lists can
 * nest. The copy constructor and clone give the new list its own map, but the child objects are
 * shared by reference.
 */
package com.ibm.aurora.rare.smdrules.input;

import com.ibm.aurora.rare.IInputManager;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class InputScopeList extends InputScopeObject {

	private final Map<String, InputScopeObject> _scopes;
	
	public InputScopeList(IInputManager inputManager) {
		super(inputManager);
		_scopes = new HashMap<String, InputScopeObject>();
	}
	public InputScopeList(InputScopeList inputScopeList){
		super(inputScopeList);
		_scopes = new HashMap<String, InputScopeObject>();
		
		for (Map.Entry<String, InputScopeObject> scope : inputScopeList._scopes.entrySet()) {
			_scopes.put(scope.getKey(), scope.getValue());
		}
	}
	public InputScopeObject clone(){
		return new InputScopeList(this);
	}
	public boolean equals(Object scopeObj){
		// Comparing exact classes means an instance of a subclass never equals an InputScopeList.
		if(scopeObj == null || !this.getClass().equals(scopeObj.getClass()))
			return false;
		
		InputScopeList listScopeObj = (InputScopeList) scopeObj;
		if (listScopeObj._scopes.size() != _scopes.size())
			return false;
		
		// Because the sizes already match, checking each of this map's keys covers both maps. A
		// key mapped to null here matches a key that is absent from the other map.
		for (Map.Entry<String, InputScopeObject> scope : _scopes.entrySet()) {
			if(!Objects.equals(listScopeObj.getScope(scope.getKey()), scope.getValue())){
				return false;
			}
		}
		
		return true;
	}
	public InputScopeObject getScope(String name){
		return _scopes.get(name);
	}
	public void putScope(String name, InputScopeObject so){
		// An existing entry under the same name is replaced.
		_scopes.put(name,so);
	}
	public String toString(){
		return _scopes.toString();
	}
}
