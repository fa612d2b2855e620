/*
 * Opens file input streams for a classification: one for the classification file given at
 * construction, and one for each template, looked up by name inside the templates folder. Every
 * call opens a new stream, and the caller must close it.
 */
package com.ibm.aurora.rare.core.classification.impl;

import com.ibm.aurora.rare.IClassificationStreamer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ClassificationFileStreamer implements IClassificationStreamer
{
	private final File mClassificationFile;
	private final File mTemplatesFolder;
	private final String mExtension;

	public ClassificationFileStreamer(File classificationFile, File templatesFolder, String templateExtension)
	{
		mClassificationFile = classificationFile;
		mTemplatesFolder = templatesFolder;
		// The dot is added here, so the template "report" with extension "xml" opens report.xml in
		// the templates folder.
		mExtension = '.' + templateExtension;
	}

	@Override
	public InputStream getClassificationStream() throws IOException
	{
		return new FileInputStream(mClassificationFile);
	}

	
	@Override
	public InputStream getTemplateStream(String name) throws IOException
	{
		return new FileInputStream(new File(mTemplatesFolder, name + mExtension));
	}
}
