/*
 * Supplies a template's root XML node by parsing the file at the path given when the parser was
 * built.
 */
package com.ibm.aurora.visCoach.core.visTemplate;

import com.ibm.aurora.visCoach.core.utils.xmlHelper;

import org.w3c.dom.Node;

public class VisTemplateFileParser extends VisTemplateSourceParser {
	private String _filePath = null;

	public VisTemplateFileParser(String path) {
		_filePath = path;
	}

	@Override
	public Node getTemplateRootNode() {
		// The file is read and parsed again on every call.
		return xmlHelper.parseXMLFile(_filePath);
	}
}
