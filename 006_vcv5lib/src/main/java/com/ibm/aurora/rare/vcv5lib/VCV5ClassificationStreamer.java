package com.ibm.aurora.rare.vcv5lib;

import com.ibm.aurora.rare.IClassificationStreamer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Streams the V5 Classification and templates
 *
 */
public class VCV5ClassificationStreamer implements IClassificationStreamer {

	/**
	 * The relative path from _sRootPath for accessing templates
	 */
	private static final String _sTemplatesRoot = "templates/";
	private final String _sRootPath;
	private final String _sClassificationRoot;

	/**
	 * This root path is replaced with rootPath/templates/name.xml when looking
	 * for templates.
	 * 
	 * @param rootPath
	 */
	public VCV5ClassificationStreamer(String rootPath, String classFileName) {
		_sRootPath = rootPath;
		_sClassificationRoot = classFileName;
	}

	/**
	 * @return Returns the root path
	 */
	protected String getRootPath() {
		return _sRootPath;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.aurora.rare.IClassificationStreamer#getClassificationStream()
	 */
	public InputStream getClassificationStream() throws IOException {
		File classificationFile = new File(getRootPath()
				+ _sClassificationRoot);
		if (classificationFile.exists()) {
			return new FileInputStream(classificationFile);
		}

		return this.getClass().getResourceAsStream(
				"/classification/" + _sClassificationRoot);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.aurora.rare.IClassificationStreamer#getTemplateStream(java.lang
	 * .String)
	 */
	public InputStream getTemplateStream(String name) throws IOException {
		File templateFile = new File(getRootPath() + _sTemplatesRoot + name
				+ ".xml");
		if (templateFile.exists()) {
			return new FileInputStream(templateFile);
		}

		return this.getClass().getResourceAsStream(
				"/classification/" + _sTemplatesRoot + name + ".xml");
	}
}
