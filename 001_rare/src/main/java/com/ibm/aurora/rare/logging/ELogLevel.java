package com.ibm.aurora.rare.logging;

/**
 * The Log levels
 *
 */
public enum ELogLevel {
	OFF,
	ERROR,
	WARN,
	INFO,
	DEBUG
}
