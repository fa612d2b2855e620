package com.ibm.aurora.rare.acrarelib.input;

/**
 * Allows to access some information about model
 *
 */
public interface IModelInfo {

	public int getCategoriesCount();
	
	public int getMetricsCount();
}
