/*
 * Typed key that stores and reads one value in a Parameters map; with no equals override, two
 * instances with the same name are separate keys.
 */
package com.ibm.aurora.rare.acrarelib.api.impl;

/**
 * Represents one parameter object
 *
 */
public class Parameter<T> {
	
	private final String mName;
	
	public Parameter(String name) {
		this.mName = name;
	}
	
	public String getName() {
		return mName;
	}
	
	public void saveValue(Parameters params, T value) {
		if (params != null){
			params.put(this, value);
		}
	}
	
	@SuppressWarnings("unchecked")
	public T getValue(Parameters params) {		
		if (params != null){
			Object obj = params.get(this);
			if (obj != null){			
				return (T) obj;
			}
		}
		return null;
	}
		
}
