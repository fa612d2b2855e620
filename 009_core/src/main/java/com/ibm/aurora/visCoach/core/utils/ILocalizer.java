package com.ibm.aurora.visCoach.core.utils;

import java.util.List;

/**
 * Localizes the texts the coach returns (MSG. keys) for one locale.
 */
public interface ILocalizer {
	String localize(String key);

	List<String> localize(List<String> keys);
}
