/*
 * Sets up the localizable output manager for the AC library by passing the "acRARElib" name and an
 * optional external logger to its parent, then logs an empty initialization section.
 */
package com.ibm.aurora.rare.acrarelib.output;

import com.ibm.aurora.rare.logging.ELogLevel;
import com.ibm.aurora.rare.logging.ILogger;
import com.ibm.aurora.rare.logging.LoggingManager;
import com.ibm.aurora.rare.smdrules.output.LocalizableOutputManager;

public class ACOutputManager extends LocalizableOutputManager {

	public ACOutputManager(String locale) {
		this(locale, null);
	}

	public ACOutputManager(String locale, ILogger externalLogger) {
		super(locale, "acRARElib", externalLogger);
		LoggingManager loggingManager = getLoggingManager();
		// Both begin and end are guarded by the INFO check, so the section is either logged whole
		// or not at all.
		if (loggingManager.canLog(ELogLevel.INFO))  loggingManager.getLogger().beginSection("ACOutputManager Initializing");
		if (loggingManager.canLog(ELogLevel.INFO))  loggingManager.getLogger().endSection("ACOutputManager Initializing");
	}
}
