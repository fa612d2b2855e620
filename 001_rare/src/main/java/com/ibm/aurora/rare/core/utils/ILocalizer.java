package com.ibm.aurora.rare.core.utils;

public interface ILocalizer {
	
	/**
	 * Translate the text if the provided buffer starts with locale dependent text label for translation: {{{ locale dependent label }}}
	 * @param value The value that the caller will use as output (as String via toString()). Depending on implementation this function
	 * 		either returns a new object that has the same content as the value argument or the identity (same object reference) 
	 * 		of the value argument.
	 * @return If the text label has been replaced, then the function output is a reference to an internally 
	 * 		allocated object that contains the same content as the value argument with appropriate substitutions 
	 * 		performed on it. Else (if no label has been found at all) then the function returns the same object
	 * 		on which the function has been called.
	 */
	public StringBuilder localize(StringBuilder value);
	
	public String getLocale();
	
}
