/*
 * Logging contract for writing text lines, optionally tagged with a severity, and for clearing
 * previously written output.
 */
package com.ibm.aurora.visCoach.core.logging;

/**
 * IDebugLogger provides a logger API.
 * 
 *
 */
public interface IDebugLogger {
	
	void writeLine(String text);
	
	void writeLine(String text, OutputType type);
	
	void clearOutput();
	
	
	public enum OutputType {
		INFO,
		WARNING,
		ERROR
	}
	
}
