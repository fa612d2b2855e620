/*
 * No-op IDebugLogger: every write and clear call is silently discarded.
 */
package com.ibm.aurora.visCoach.core.logging;

public class DefaultDebugLogger implements IDebugLogger {

	@Override
	public void writeLine(String text) {
	}

	@Override
	public void writeLine(String text, OutputType type) {
	}

	@Override
	public void clearOutput() {
	}

}
