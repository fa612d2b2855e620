/*
 * Opens classification and template XML, preferring a file under the root path and falling back to
 * the bundled classpath resource under /classification/. Paths are joined by plain string
 * concatenation, so the root path and templates folder must end with a separator.
 */
package com.ibm.aurora.rare.acrarelib.lib;

import com.ibm.aurora.rare.IClassificationStreamer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ClassificationStreamer implements IClassificationStreamer {
	
	private final String _sTemplatesFolder, _sRootPath, _sClassificationFile;
	
	public ClassificationStreamer(String rootPath, String classificationFile) {
		this(rootPath, null, classificationFile);
	}
	
	public ClassificationStreamer(String rootPath, String templatesFolder, String classificationRoot) {
		_sRootPath = rootPath;
		_sTemplatesFolder = templatesFolder;
		_sClassificationFile = classificationRoot;
	}
	
	protected String getRootPath() {
		return _sRootPath;
	}

	public InputStream getClassificationStream() throws IOException {
		// With root "../templates/rare/ac/" and file "classification.ac.base.xml", this checks
		// "../templates/rare/ac/classification.ac.base.xml", resolved against the working
		// directory.
		File classificationFile = new File(getRootPath() + _sClassificationFile);
		if (classificationFile.exists()) {
			return new FileInputStream(classificationFile);
		} else {
			// The fallback stream is null if the resource is also absent; the caller owns
			// whichever stream comes back and must close it.
			return getClass().getResourceAsStream("/classification/" + _sClassificationFile);
		}
	}

	public InputStream getTemplateStream(String id) throws IOException {
		// A null folder, as set by the two-argument constructor, means the library has no
		// templates, so requests fail instead of searching.
		if (_sTemplatesFolder != null) {
			File templateFile = new File(getRootPath() + _sTemplatesFolder + id + ".xml");
			if (templateFile.exists()) {
				return new FileInputStream(templateFile);
			} else {
				return getClass().getResourceAsStream("/classification/" + _sTemplatesFolder + id + ".xml");
			}
		} else {
			throw new UnsupportedOperationException("ACRARELib has no templates (template requested: " + id + ')');
		}
	}

}
