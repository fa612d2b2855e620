/*
 * Serves the classification file and the named template files as classpath resources, resolved
 * through this class with Class.getResourceAsStream.
 */
package com.ibm.aurora.rare.core.classification.impl;

import com.ibm.aurora.rare.IClassificationStreamer;

import java.io.IOException;
import java.io.InputStream;

public class ClassificationResourceStreamer implements IClassificationStreamer
{
	private final String mClassificationFileResourcePath;
	private final String mTemplateFolderResourcePath;
	private final String mTemplateExtension;

	public ClassificationResourceStreamer(String classificationFileResourcePath, String templateFolderResourcePath, String templateExtension)
	{
		mClassificationFileResourcePath = classificationFileResourcePath;
		mTemplateFolderResourcePath = templateFolderResourcePath;
		mTemplateExtension = templateExtension;
	}

	@Override
	public InputStream getClassificationStream() throws IOException
	{
		// Returns null when no resource exists at the path. A path without a leading "/" is
		// resolved relative to this class's package.
		return getClass().getResourceAsStream(mClassificationFileResourcePath);
	}

	@Override
	public InputStream getTemplateStream(String name) throws IOException
	{
		// For example, folder "/templates", name "bar" and extension "xml" resolve to
		// "/templates/bar.xml". A missing file yields null, which the loader's template factory
		// turns into an exception.
		return getClass().getResourceAsStream(mTemplateFolderResourcePath + '/' + name + '.' + mTemplateExtension);
	}
}
