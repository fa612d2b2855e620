/*
 * Gives callers the logger tied to one analysis, and nothing else.
 */
package com.ibm.aurora.rare.acrarelib.api;

import com.ibm.aurora.rare.logging.ILogger;

public interface IAnalysisHandle 
{
	public ILogger getLogger();
}
