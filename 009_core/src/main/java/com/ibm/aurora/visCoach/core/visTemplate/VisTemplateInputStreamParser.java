/*
 * Supplies a template's root XML node by parsing an input stream handed in when the parser was
 * built.
 */
package com.ibm.aurora.visCoach.core.visTemplate;

import com.ibm.aurora.visCoach.core.utils.xmlHelper;

import java.io.InputStream;

import org.w3c.dom.Node;

public class VisTemplateInputStreamParser extends VisTemplateSourceParser {
	private InputStream _stream = null;

	public VisTemplateInputStreamParser(InputStream stream) {
		_stream = stream;
	}

	@Override
	public Node getTemplateRootNode() {
		// The stream is only read when this is called, not when the parser is built.
		return xmlHelper.parseXMLStream(_stream);
	}
}
