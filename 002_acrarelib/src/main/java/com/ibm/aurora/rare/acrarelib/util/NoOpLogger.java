package com.ibm.aurora.rare.acrarelib.util;

import com.ibm.aurora.rare.logging.BaseLogger;
import com.ibm.aurora.rare.logging.ELogLevel;

/** The logger of an analysis whose caller gives none: it logs nothing. */
public class NoOpLogger extends BaseLogger {
	public static final NoOpLogger LOGGER = new NoOpLogger();

	private NoOpLogger() {
		super(ELogLevel.OFF);
	}

	@Override
	public void log(ELogLevel level, Object message) {
	}

	@Override
	public void log(ELogLevel level, Object message, Throwable t) {
	}

	@Override
	public void beginSection(Object section) {
	}

	@Override
	public void endSection(Object section) {
	}
}
