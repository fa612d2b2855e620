/*
 * Gives ILogger implementations level filtering and level-named shortcuts, so a subclass only
 * supplies the two log methods and the section methods. Each error, warn, info and debug call
 * forwards to log with its fixed level, and each is...Enabled check goes through isEnabledFor.
 */
package com.ibm.aurora.rare.logging;

public abstract class BaseLogger implements ILogger {

	protected ELogLevel mLogLevel;

	public BaseLogger(ELogLevel logLevel) {
		mLogLevel = logLevel;
	}

	@Override
	public ELogLevel getLevel() {
		return mLogLevel;
	}

	@Override
	public boolean isEnabledFor(ELogLevel level) {
		return mLogLevel.compareTo(level) >= 0;
	}

	@Override
	public boolean isDebugEnabled() {
		return isEnabledFor(ELogLevel.DEBUG);
	}

	@Override
	public boolean isInfoEnabled() {
		return isEnabledFor(ELogLevel.INFO);
	}

	@Override
	public boolean isWarnEnabled() {
		return isEnabledFor(ELogLevel.WARN);
	}

	@Override
	public boolean isErrorEnabled() {
		return isEnabledFor(ELogLevel.ERROR);
	}

	@Override
	public void error(Object message) {
		log(ELogLevel.ERROR, message);
	}

	@Override
	public void error(Object message, Throwable t) {
		log(ELogLevel.ERROR, message, t);
	}

	@Override
	public void warn(Object message) {
		log(ELogLevel.WARN, message);
	}

	@Override
	public void warn(Object message, Throwable t) {
		log(ELogLevel.WARN, message, t);
	}

	@Override
	public void info(Object message) {
		log(ELogLevel.INFO, message);
	}

	@Override
	public void info(Object message, Throwable t) {
		log(ELogLevel.INFO, message, t);
	}

	@Override
	public void debug(Object message) {
		log(ELogLevel.DEBUG, message);
	}

	@Override
	public void debug(Object message, Throwable t) {	
		log(ELogLevel.DEBUG, message, t);
	}

}
