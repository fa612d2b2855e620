/*
 * Declares the logging contract: level queries, log calls at a given or fixed level, each with an
 * optional Throwable, and paired beginSection and endSection calls that bracket a group of
 * entries.
 */
package com.ibm.aurora.rare.logging;

public interface ILogger {

	public ELogLevel getLevel();

	public boolean isEnabledFor(ELogLevel level);

	public boolean isDebugEnabled();

	public boolean isInfoEnabled();

	public boolean isWarnEnabled();

	public boolean isErrorEnabled();

	public void log(ELogLevel level, Object message);

	public void log(ELogLevel level, Object message, Throwable t);

	public void error(Object message);

	public void error(Object message, Throwable t);

	public void warn(Object message);

	public void warn(Object message, Throwable t);

	public void info(Object message);

	public void info(Object message, Throwable t);

	public void debug(Object message);

	public void debug(Object message, Throwable t);

	public void beginSection(Object section);

	public void endSection(Object section);

}
