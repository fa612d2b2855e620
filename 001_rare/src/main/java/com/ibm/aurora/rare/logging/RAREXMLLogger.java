/*
 * Writes log entries as tab-indented XML to an output stream: the constructor opens a root
 * element, beginSection and endSection nest child elements, and each enabled entry becomes an
 * element named after its level. Because the depth in mIndent is shared, sections must close in
 * reverse order of opening, and endLog closes the root.
 */
package com.ibm.aurora.rare.logging;

import com.ibm.aurora.rare.core.utils.XMLHelperD4J;

import java.io.IOException;
import java.io.OutputStream;

public class RAREXMLLogger extends BaseLogger {

	private static final String DEFAULT_ROOT_NAME = "log";

	private OutputStream mLogginStream;

	private int mIndent;

	// name of the section opened by the constructor, closed again by endLog()
	private String mRootSectionName;

	public RAREXMLLogger(OutputStream loggingStream, ELogLevel logLevel) {
		this(loggingStream, logLevel, DEFAULT_ROOT_NAME);
	}

	public RAREXMLLogger(OutputStream loggingStream, ELogLevel logLevel,
			String rootSectionName) {
		super(logLevel);
		mLogginStream = loggingStream;
		mIndent = 0;
		mRootSectionName = rootSectionName;
		beginSection(rootSectionName);
	}

	public void endLog() {
		endSection(mRootSectionName);
	}

	@Override
	public void log(ELogLevel level, Object message) {
		if (isEnabledFor(level)) {
			StringBuffer strbuf = new StringBuffer();
			addIndent(strbuf, mIndent);
			strbuf.append('<').append(level.toString()).append('>');
			strbuf.append(XMLHelperD4J.encode(message.toString()));
			strbuf.append("</").append(level.toString()).append(">\n");
			writeStringBuffer(strbuf);
		}
	}

	@Override
	public void log(ELogLevel level, Object message, Throwable t) {
		if (isEnabledFor(level)) {
			StringBuffer strbuf = new StringBuffer();
			addIndent(strbuf, mIndent);
			strbuf.append('<').append(level.toString()).append(">\n");
			addIndent(strbuf, mIndent + 1);
			strbuf.append(XMLHelperD4J.encode(message.toString())).append('\n');
			addIndent(strbuf, mIndent + 1);
			strbuf.append("<exception>");
			// String.valueOf turns a null localized message into the text null instead of failing.
			strbuf.append(XMLHelperD4J.encode(String.valueOf(t.getLocalizedMessage())));
			strbuf.append("</exception>\n");
			addIndent(strbuf, mIndent);
			strbuf.append("</").append(level.toString()).append(">\n");
			writeStringBuffer(strbuf);
		}
	}

	@Override
	public void beginSection(Object section) {
		// Sections are written at any level but OFF, whatever isEnabledFor says; at OFF mIndent
		// also stays unchanged, so begin and end pairs still balance.
		if (getLevel() != ELogLevel.OFF) {
			StringBuffer strbuf = new StringBuffer();
			addIndent(strbuf, mIndent);
			strbuf.append('<').append(section.toString().replace(' ', '_')).append(">\n");
			mIndent++;
			writeStringBuffer(strbuf);
		}

	}

	@Override
	public void endSection(Object section) {
		if (getLevel() != ELogLevel.OFF) {
			// Depth drops before writing so the closing tag lines up with its opening tag: after
			// the root and one section, mIndent is 2, and this closing tag gets one tab.
			mIndent--;
			StringBuffer strbuf = new StringBuffer();
			addIndent(strbuf, mIndent);
			strbuf.append("</").append(section.toString().replace(' ', '_')).append(">\n");
			writeStringBuffer(strbuf);
		}
	}

	private void writeStringBuffer(StringBuffer strbuf) {
		try {
			// An IOException is printed and swallowed, so logging continues and that entry is
			// lost.
			mLogginStream.write(String.valueOf(strbuf).getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void addIndent(StringBuffer strbuf, int indent) {
		for (int i = 0; i < indent; i++) {
			strbuf.append('\t');
		}
	}

}
