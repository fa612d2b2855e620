/*
 * Holds parameter values keyed by Parameter instance; put and get are package-private, so other
 * code goes through Parameter.
 */
package com.ibm.aurora.rare.acrarelib.api.impl;

import java.util.HashMap;
import java.util.Map;

public class Parameters {
	private final Map<Parameter<?>, Object> params = new HashMap<Parameter<?>, Object>();

	void put(Parameter<?> param, Object value) {
		this.params.put(param, value);
	}

	Object get(Parameter<?> param) {
		return this.params.get(param);
	}
}
