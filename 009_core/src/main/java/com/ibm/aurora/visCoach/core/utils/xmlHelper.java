/*
 * Wraps the JAXP DOM, transformer and XPath APIs in static methods that turn checked exceptions
 * into unchecked ones: read, parse and XPath failures become IllegalArgumentException, and
 * serialization failures become IllegalStateException. Every parse entry point, whether from a
 * file path, a stream or a string, goes through one private parse routine that builds a new
 * factory on each call. The Node variants return the document element, not the Document. XPath
 * strings are compiled with the calling thread's compiler, while precompiled expressions can be
 * passed in directly and reused, because each evaluation locks on the expression.
 */
package com.ibm.aurora.visCoach.core.utils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers over w3c DOM and XPath: parsing (to the document element), serializing, attributes and XPath evaluation.
 * Parsing is not namespace aware, so unprefixed XPaths match elements by name, and CDATA is merged into text.
 */
public class xmlHelper {

	/** One XPath compiler per thread: building a factory for each expression is slow, and compilers are not thread safe. */
	private static final ThreadLocal<XPath> XPATH = new ThreadLocal<XPath>() {
		@Override
		protected XPath initialValue() {
			return XPathFactory.newInstance().newXPath();
		}
	};

	/**
	 * The constructor is protected, which leaves the class open to subclasses; every member shown
	 * is static.
	 */
	protected xmlHelper() {
	}

	public static Node parseXMLFile(String path) {
		try {
			// A FileNotFoundException from opening is an IOException, so it ends up in the same
			// IllegalArgumentException as a failed close; parse errors are already unchecked and
			// pass straight through.
			InputStream stream = new FileInputStream(path);
			try {
				return parseXMLStream(stream);
			} finally {
				// Closing in finally releases the file whether parsing returns or throws.
				stream.close();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read XML file " + path, e);
		}
	}

	public static Node parseXMLStream(InputStream stream) {
		return parse(stream).getDocumentElement();
	}

	public static Node parseString(String xml) {
		return getParsedDocument(xml).getDocumentElement();
	}

	public static Document getParsedDocument(String xml) {
		// Encoding as UTF-8 bytes matches the encoding XML assumes for a byte stream that has no
		// encoding declaration.
		return parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private static Document parse(InputStream stream) {
		try {
			// A new factory and builder on each call means no parser state is shared between
			// callers, because DocumentBuilder instances are not thread safe.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setCoalescing(true);
			// External DTDs are not loaded and external general entities are not expanded, so
			// parsing reads only the given stream; if a parser does not know one of these
			// features, setFeature throws and the failure surfaces below.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(stream);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot parse XML: " + e.getMessage(), e);
		}
	}

	/**
	 * A whole document keeps its XML declaration.
	 */
	public static String docToString(Document document) {
		return serialize(document, false);
	}

	/**
	 * A single node omits the declaration, so its text can be placed inside other markup.
	 */
	public static String nodeToString(Node node) {
		return serialize(node, true);
	}

	private static String serialize(Node node, boolean omitDeclaration) {
		try {
			// The factory is built on each call, and external DTD access is restricted before any
			// transformer is created.
			TransformerFactory factory = TransformerFactory.newInstance();
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitDeclaration ? "yes" : "no");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter writer = new StringWriter();
			// The identity transformer copies the node to a character writer, so the UTF-8 setting
			// affects only the declaration text and not the characters returned.
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot serialize XML: " + e.getMessage(), e);
		}
	}

	/**
	 * Escapes the XML special characters of a text.
	 */
	public static String encode(String text) {
		// Null passes through as null instead of throwing.
		if (text == null) {
			return null;
		}
		// Capacity starts at the input length, which is enough when nothing needs escaping; for
		// example "a<b" grows from 3 characters to the 6 of "a&lt;b".
		StringBuilder encoded = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': encoded.append("&amp;"); break;
			case '<': encoded.append("&lt;"); break;
			case '>': encoded.append("&gt;"); break;
			// Both kinds of quote are escaped, so the result fits inside an attribute quoted
			// either way.
			case '"': encoded.append("&quot;"); break;
			case '\'': encoded.append("&apos;"); break;
			default: encoded.append(c);
			}
		}
		return encoded.toString();
	}

	/**
	 * @return the attribute's value, or null when the node has no such attribute
	 */
	public static String getAttribute(Node node, String name) {
		NamedNodeMap attributes = node.getAttributes();
		// Only element nodes have an attribute map; for any other node getAttributes returns null,
		// and so does this method.
		if (attributes == null) {
			return null;
		}
		Node attribute = attributes.getNamedItem(name);
		return attribute == null ? null : attribute.getNodeValue();
	}

	/**
	 * Returns a new name-to-value map on each call; a node without attributes, or a node that is
	 * not an element, gives an empty map.
	 */
	public static Map<String, String> getAttributesFromNode(Node node) {
		Map<String, String> result = new HashMap<String, String>();
		NamedNodeMap attributes = node.getAttributes();
		if (attributes != null) {
			for (int i = 0; i < attributes.getLength(); i++) {
				result.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
			}
		}
		return result;
	}

	/**
	 * The string overloads compile the expression again on every call, whereas the XPathExpression
	 * overloads reuse one compiled expression.
	 */
	public static Node resolveNodeXpath(Node node, String xpath) {
		return resolveNodeXpath(node, compile(xpath));
	}

	/**
	 * Returns the first matching node in document order, or null when nothing matches.
	 */
	public static Node resolveNodeXpath(Node node, XPathExpression xpath) {
		return (Node) evaluate(node, xpath, XPathConstants.NODE);
	}

	public static NodeList resolveNodeListXpath(Node node, String xpath) {
		return resolveNodeListXpath(node, compile(xpath));
	}

	public static NodeList resolveNodeListXpath(Node node, XPathExpression xpath) {
		return (NodeList) evaluate(node, xpath, XPathConstants.NODESET);
	}

	public static boolean resolveXPathBoolean(Node node, XPathExpression xpath) {
		return (Boolean) evaluate(node, xpath, XPathConstants.BOOLEAN);
	}

	/**
	 * XPath numbers are doubles, and narrowing to float keeps only about seven significant digits;
	 * a non-numeric text such as "abc" yields NaN.
	 */
	public static float resolveXPathNumber(Node node, XPathExpression xpath) {
		return ((Double) evaluate(node, xpath, XPathConstants.NUMBER)).floatValue();
	}

	public static String resolveXPathString(Node node, XPathExpression xpath) {
		return (String) evaluate(node, xpath, XPathConstants.STRING);
	}

	private static XPathExpression compile(String xpath) {
		try {
			// The compiler comes from the calling thread's ThreadLocal, so two threads never
			// compile with the same XPath object.
			return XPATH.get().compile(xpath);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException("Invalid XPath " + xpath, e);
		}
	}

	private static Object evaluate(Node node, XPathExpression xpath, javax.xml.namespace.QName type) {
		try {
			// A compiled expression passed in by callers may be shared between threads, so
			// evaluation holds the expression's monitor; an expression compiled for a single call
			// never waits on it.
			synchronized (xpath) {
				return xpath.evaluate(node, type);
			}
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException("Cannot evaluate XPath: " + e.getMessage(), e);
		}
	}
}
