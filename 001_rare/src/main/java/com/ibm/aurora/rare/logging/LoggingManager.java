/*
 * Holds one possibly null ILogger and reports whether it would log a given level.
 */
package com.ibm.aurora.rare.logging;

public class LoggingManager {
	private ILogger mlogger = null;

	public LoggingManager(ILogger logger) {
		mlogger = logger;
	}
	
	/**
	 * With no level given, the check uses ERROR.
	 */
	public boolean canLog(){
		return canLog(ELogLevel.ERROR);
	}

	public boolean canLog(ELogLevel level){
		return (mlogger != null && mlogger.isEnabledFor(level));
	}

	public ILogger getLogger() {
		return mlogger;
	}

}
