/*
 * Localizer that reports a fixed locale and returns each value unchanged, as the same builder.
 */
package com.ibm.aurora.rare.core.utils;

public class NoOpLocalizer implements ILocalizer {

	private final String locale;

	public NoOpLocalizer(String locale){ this.locale=locale; }
	
	@Override
	public String getLocale() { return this.locale; }

	@Override
	public StringBuilder localize(StringBuilder value) {
		return value;
	}
	
}
