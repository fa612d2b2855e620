/*
 * Turns XML text, files and streams into dom4j trees and reads elements and attributes back out of
 * them, wrapping every parser failure in XMLParsingException. Each parse path builds its reader
 * through createReader, so every parse runs with external entities and external DTD loading
 * switched off. Lookup helpers walk an element's direct children by name and can insist on exactly
 * one match, and their error messages embed the parent as namespace-free XML from nodeToString.
 * Because nodeToString and several lookups are instance methods, those need an XMLHelperD4J
 * object, while parsing, serialising tags and the encode and decode escaping pair are static.
 */
package com.ibm.aurora.rare.core.utils;

import com.ibm.aurora.rare.core.exception.XMLParsingException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XMLHelperD4J {

	/**
	 * Marks the XML declaration whose encoding getParsedDocument reads; its length is also where
	 * that method starts cutting out the declaration's body.
	 */
	private final static String XML_HEADER_START = "<?xml";
	private final static String XML_HEADER_ENCODING = "encoding=";

	/**
	 * Creates a reader that does not resolve external entities or DTDs.
	 */
	private static SAXReader createReader() throws XMLParsingException {
		// Every parse method gets its reader here, so the three features below hold for all
		// parsing in this class.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			throw new XMLParsingException(
					"Could not parse XML File: " + e.getMessage(), e);
		}
		return reader;
	}

	/**
	 * Read the xml file at the given path and parse it.
	 */
	public static Element parseXMLFile(String sFileName)
			throws XMLParsingException {

		SAXReader reader = createReader();
		Document document;
		try {
			document = reader.read(new File(sFileName));
		} catch (Exception e) {
			throw new XMLParsingException(
					"Could not parse XML File: " + e.getMessage(), e);
		}
		
		return document.getRootElement();
	}

	public static Element parseXMLStream(InputStream istream)
			throws XMLParsingException {

		SAXReader reader = createReader();
		Document document;
		try {
			// The stream is not closed here, so the caller still owns it and must close it.
			document = reader.read(istream);
		} catch (Exception e) {
			throw new XMLParsingException(
					"Could not parse XML File: " + e.getMessage(), e);
		}

		return document.getRootElement();
	}

	/**
	 * Parse the input expecting it to be a valid xml structure.
	 */
	public static Element parseString(String sInput)
			throws XMLParsingException {
		return getParsedDocument(sInput).getRootElement();
	}

	/**
	 * Text is turned back into bytes in the encoding its own declaration names, so the parser's
	 * decoding matches what it reads in that declaration; without a declaration or encoding
	 * attribute, UTF-8 is used.
	 */
	public static org.dom4j.Document getParsedDocument(String contents)
			throws XMLParsingException {
		// Now pull the encoding from the processing instruction.
		String encoding = "UTF-8";
		int index = XML_HEADER_START.length();
		// Leading whitespace is dropped so that a declaration preceded by blanks is still found.
		contents = contents.trim();
		if (contents.startsWith(XML_HEADER_START)) 
		{
			int end = contents.indexOf("?>");
			if (end == -1) {
				throw new XMLParsingException("Could not parse XML File: unterminated XML declaration");
			}
			// The declaration body runs from just after "<?xml" up to "?>", for example `
			// version="1.0" encoding='ISO-8859-1'`.
			String processingInstruction = contents.substring(index, end);

			int posEncoding = processingInstruction
					.indexOf(XML_HEADER_ENCODING);
			if (posEncoding != -1) {
				posEncoding += XML_HEADER_ENCODING.length();
				// skip the opening quote
				posEncoding++;
				encoding = processingInstruction.substring(posEncoding);
				int posQuot = encoding.indexOf('"');
				// With the example above no double quote is left, so the single quote at offset 10
				// ends the name and gives "ISO-8859-1".
				if (posQuot == -1)
					posQuot = encoding.indexOf('\'');
				encoding = encoding.substring(0, posQuot);
			}
		}

		InputStream inStream;
		try {
			inStream = new ByteArrayInputStream(contents.getBytes(encoding));
		} catch (UnsupportedEncodingException e) {
			throw new XMLParsingException(
					"Could not parse XML File: " + e.getMessage(), e);
		}

		SAXReader reader = createReader();
		try {
			Document document = reader.read(inStream);

			return document;

		} catch (Exception e) {
			throw new XMLParsingException(
					"Could not parse XML File: " + e.getMessage(), e);
		}

	}

	public static String getNodeName(Node node) {
		return node.getName();
	}

	public static String getAttribute(Element node, String attributeName) {
		
		
		return node.attributeValue(attributeName);
	}
	
	
	public String getAttributeChecked(Element element, String name) throws XMLParsingException
	{
	  Attribute attribute = element.attribute(name);
	  if(attribute == null)
	  {
		  throw new XMLParsingException("Expected " + name + " attribute in:\n"
	          + nodeToString(element));
	  }
	  return attribute.getValue();
	}

	/**
	 * With checkAndThrow false this returns the first child with the given name, or null when
	 * there is none; with it true all children are counted and anything but exactly one match
	 * raises XMLParsingException.
	 */
	public Element getChildElement(Element element, String name, 
		      String xmlns, boolean checkAndThrow) throws XMLParsingException
		  {
		    Element result = null;
		    int countMatches = 0;
		    Iterator<Element> childItr = element.elementIterator(name);
		    
		    while(childItr.hasNext())
		    {
		      result = childItr.next();
		      countMatches++;
		      if(!checkAndThrow)
		      { 
		    	  break;
		      }
		    }
		    if(checkAndThrow)
		    {
		      if(1 != countMatches)
		      {
		        if(0 == countMatches)
		        {
		        	throw new  XMLParsingException("Expected " + name + " element in:\n"
		            + nodeToString(element));
		        }
		        else
		        {
		          throw new XMLParsingException("Expected only one " + name + " element in:\n"
		            + nodeToString(element));
		        }
		      }
		    }
		    return result;
		  }
	
	
	/**
	 * Returns every direct child with this name in document order, or an empty list; it never
	 * returns null.
	 */
	public static List<Element> getChildElements(Element element, String name, 
		      String xmlns)
		  {
		    List<Element> results = new ArrayList<Element>();
		    Iterator<Element> childItr = element.elementIterator(name);
		    
		    while(childItr.hasNext())
		    {
		      results.add(childItr.next());
		    }
		    
		    return results;
		  }
	
	
	/**
	 * Children are filtered by element name, then by an exact attribute value, then, when xmlns is
	 * given, by namespace prefix. An element lacking the attribute never matches, because its null
	 * value is not equal to attributeValue. Failures here raise UnsupportedOperationException, not
	 * XMLParsingException, so callers catching only the checked exception will miss them.
	 */
	public Element getChildElementWithAttribute(Element element, String elementName, String attributeName, 
		      String attributeValue, String xmlns, boolean checkAndThrow) throws XMLParsingException
		  {
		    if(attributeValue.isEmpty())
		    {
		      throw new UnsupportedOperationException("attributeValue.isEmpty()");
		    }
		    Element result = null;
		    int countMatches = 0;
		    Iterator<Element> childItr = element.elementIterator(elementName);
		    while(childItr.hasNext())
		    {
		    	Element childElement = childItr.next();
			      
			      if(!attributeValue.equals(childElement.attributeValue(attributeName)))
			      {
			        continue;
			      }
			      
			      if(xmlns != null)
			      {
			        if(!childElement.getNamespacePrefix().equals(xmlns))
			        {
			          continue;
			        }
			      }
			      
			      countMatches++;
			      result = childElement;
			      if(!checkAndThrow)
			      {
			        break;
			      }
		    }
		    if(checkAndThrow)
		    {
		      if(1 != countMatches)
		      {
		        if(0 == countMatches)
		        {
		          throw new UnsupportedOperationException("Expected " + elementName + " element in:\n"
		            + nodeToString(element));
		        }
		        else
		        {
		          throw new UnsupportedOperationException("Expected only one " + elementName + " element in:\n"
		            + nodeToString(element));
		        }
		      }
		    }
		    return result;
		  }
	
	/**
	 * A null or empty xmlns accepts any element; otherwise the element's prefix must equal it
	 * exactly.
	 */
	public static boolean checkNamespace(Element node, String xmlns)
	  {
	    boolean result = true;
	    if((null != xmlns) && (!xmlns.isEmpty()))
	    {
	      result = xmlns.equals(node.getNamespacePrefix());
	    }
	    return result;
	  }
	
	/**
	 * A non-empty prefix looks the attribute up by its qualified name with that prefix and URI;
	 * otherwise only the local name is used.
	 */
	public static String getAttributeOrNull(Element element, String xmlns,
		      String namespaceURI, String localName)
		  {
		    String result = null;
		    
		    Attribute att;
		    if((null != xmlns)&&(!xmlns.isEmpty()))
		    {
		      att = element.attribute(QName.get(localName, xmlns, namespaceURI));
		    }
		    else
		    {
		      att = element.attribute(localName);
		    }
		    
		    if(att != null)
		    {
		      result = att.getValue();
		    }
		    return result;
		  }
	
	
	
	/**
	 * Stops at the first matching child and turns a missing one into XMLParsingException, so
	 * unlike getChildElementChecked it allows duplicates.
	 */
	public  Element getFirstChildElement(Element element, String name,
		      String xmlns) throws XMLParsingException
		  {
		    Element child = getChildElement(element, name, xmlns,false);
		    if(child == null)
		    {
		      throw new  XMLParsingException("Expected " + name + " element in:\n"
		        + nodeToString(element));
		    }
		    return child;
		  }
		  
		  public  Element getChildElementChecked(Element element, String name,
		      String xmlns) throws XMLParsingException
		  {
		    return getChildElement(element, name, xmlns, true);
		  }
		  
		  public  Element getChildElement(Element element, String name,
		      String xmlns) throws XMLParsingException
		  {
		    return getChildElement(element, name, xmlns, false);
		  }
		  
		  
		  /**
		   * Keys are local names, so when two attributes share a local name under different
		   * namespaces the later one replaces the earlier.
		   */
		  public static  Map<String, String> getAttributesFromNode(Element node)
		  {
		    //building attributes map
		    Map<String, String> attributes = new HashMap<String, String>();
		    List<Attribute> atts = node.attributes();
		    for(Attribute attribute : atts)
		    {
		      attributes.put(attribute.getName(), attribute.getValue());
		    }
		    return attributes;
		  }

 
	 
		
		  public  String nodeToString(Node node) throws XMLParsingException 
		  {
		    if(node == null)
		    {
		      throw new XMLParsingException("Could not tansform a null node");
		    }
		    //for an Element, remove the namespaces on a copy before serializing
		    if(node.getNodeType() == Element.ELEMENT_NODE)
		    {
		      // The element is cloned first so that stripping namespaces for display leaves the
		      // caller's tree untouched; other node types are serialised as they are.
		      node = (Node)node.clone();
		      cleanNamespace((Element) node); 
		    }
		    return node.asXML();
		  }
		  
		  /*
		   * Removes the namespace from this element and all of its descendant elements.
		   */
		  private  Node cleanNamespace(Element node) 
		  {
		    // Each element is renamed to its local name in no namespace, recursing through all
		    // descendant elements; attributes keep their names.
		    node.setQName(new QName(node.getName(),Namespace.NO_NAMESPACE));
		    
		    Iterator<Element> childItr = node.elementIterator();
		    while(childItr.hasNext())
		    {
		      cleanNamespace(childItr.next());
		    }
		    return node;
		  }
	 
	  
	  
	  /**
	   * Prepends a fixed UTF-8 declaration whatever the node holds; overloads are picked by static
	   * type, so a Document held in a Node variable comes here and not to the Document overload.
	   */
	  public  String docToString(Node node)throws XMLParsingException {
			  String serialized = node.asXML();
			  
		    //prepend the xml declaration
		    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + serialized;
		  }
		  
		  public  String docToString(Document doc)throws XMLParsingException {
			  return doc.asXML();
		  }

	
	/**
	 * Builds the start tag by hand as qualified name, then the namespaces declared on this
	 * element, then each attribute as name="value"; attribute values are written without escaping.
	 */
	public static  String tagToStringOpen(Element tag)
	{
	    StringBuilder sb = new StringBuilder();
	    sb.append('<');    

	    sb.append(tag.getQualifiedName());

	    sb.append(getDeclaredNamespaces(tag));
	    
	    List<Attribute> nodeAttributes = tag.attributes();
	    for (Attribute attribute : nodeAttributes) 
	    {
	        sb.append(' ').append(attribute.getName()).append("=\"").append(attribute.getValue()).append('"');
	    }
	    
	    sb.append('>');

	    return sb.toString();
	}

	
	
	public static  String getDeclaredNamespaces(Element node)
	{
		
		String declaredNamespaces = "";
		
		if( node.declaredNamespaces() != null && ! node.declaredNamespaces().isEmpty()){

    	   for( Namespace namespace: node.declaredNamespaces())
		   {
			   // Each declaration is prefixed with a space so it can be appended straight after
			   // the tag name.
			   declaredNamespaces += (' ' + namespace.asXML());
		   }
		  
		}
		
		return declaredNamespaces;
	}
	public static  String tagToStringClose(Element tag)
	{
	    return "</" + tag.getQualifiedName() + '>';
	}
	
	/**
 	 * Look up the prefix for uri.  This is not very efficient.
 	 */
	public static  String lookupPrefix(String uri, Element node) {
		// Only namespaces declared on this element itself are searched, not those of its
		// ancestors, and the first one with a matching URI wins; null means none matched.
		Namespace namespace = null;
		
		List<Namespace> declaredNamespaces = node.declaredNamespaces();
		for (Namespace ns : declaredNamespaces) {
			if (ns.getURI().equals(uri)) {
				namespace = ns;
				break;
			}
	    }
	    if (namespace != null) {
	      return namespace.getPrefix();
	    }
	    return null;
	  }	
	
	/**
	 * Replacement text for the five characters that encode escapes.
	 */
	private static final char[] ENCODED_QUOT = "&quot;".toCharArray();
	private static final char[] ENCODED_AMP = "&amp;".toCharArray();
	private static final char[] ENCODED_APOS = "&apos;".toCharArray();
	private static final char[] ENCODED_LT = "&lt;".toCharArray();
	private static final char[] ENCODED_GT = "&gt;".toCharArray();
	/** 
	 * Encode HTML attribute tag value
	 * Replace " => &quot; & => &amp; ' => &apos; < => &lt; > => &gt;
	 * 
	 * @param str encode string
	 * @return String encoded string
	 */
	public static  String encode(String str) 
	{
	    // Null and empty input both give an empty string, never null.
	    if ( null == str || str.length( ) == 0 )
	      return ( "" );

	    int i = 0;

	    int len = str.length(), begin = 0;

	    char entity[] = null;

	    char chars[] = str.toCharArray();

	    StringBuffer buffer = new StringBuffer(len + 64);

	    // Runs of plain characters are copied in one block when the next special character is
	    // reached, so "a<b" appends "a", then "&lt;", sets begin to 2 and leaves "b" for the final
	    // copy, giving "a&lt;b".
	    for (i = 0; i < len; i++)
	    {
	      char ch = chars[i];

	      if ( ch == '<')
	      {
	        entity = ENCODED_LT;
	      }
	      else if ( ch == '>')
	      {
	        entity = ENCODED_GT;
	      }    
	      else if ( ch == '"')
	      {
	        entity = ENCODED_QUOT;
	      }
	      else if ( ch == '&')
	      {
	        entity = ENCODED_AMP;
	      }
	      else if (ch == '\'')
	      {
	        entity = ENCODED_APOS;
	      }
	      else
	        continue;

	      buffer.append(chars, begin, i - begin);
	      buffer.append(entity);
	      begin = i + 1;
	    }

	    buffer.append(chars, begin, len - begin);

	    return buffer.toString();
	}

	/**
	 * Decode XML attribute tag value
	 * 
	 * @param str  encode string
	 * @return decode string
	 */
	public static  String decode(String str)
	{
	    // Like encode, null or empty input gives an empty string; text without '&' is returned
	    // unchanged as the same object.
	    if ( str == null || str.length() < 1)
	      return ( "" );
      
	    char ch,cch,chars[];
	    int len = str.length(),elen;

	    
	    int i = str.indexOf('&');
	    if( i < 0) return str;
	    int curPos = 0;
	    chars = str.toCharArray();
	    StringBuffer buffer = new StringBuffer(len);

	    try{
	      do{
	        // i moves past the '&' so cch is the entity's first letter; elen stays 0 when no known
	        // entity name follows.
	        i++;
	        ch = '&';
	        elen = 0;
	        cch = chars[i];
	        if( cch == 'q')
	        {
	          if( chars[i+1] == 'u' && chars[i+2] == 'o' && chars[i+3] == 't')
	          {
	            ch = '"';
	            elen = 4;
	          }
	        }
	        else if( cch == 'a')
	        {
	          cch = chars[i+1];
	          if( cch == 'm' )
	          {
	            if( chars[i+2] == 'p')
	            {
	              ch = '&';
	              elen = 3;
	            }
	          }
	          else if( cch == 'p' )
	          {
	            if( chars[i+2] == 'o' && chars[i+3] == 's')
	            {
	              ch = '\'';
	              elen = 4;
	            }
	          }
	        }
	        else if( cch == 'l' )
	        {
	          if( chars[i+1] == 't')
	          {
	            ch = '<';
	            elen = 2;
	          }
	        }
	        else if( cch == 'g') 
	        {
	          if( chars[i+1] == 't')
	          {
	            ch = '>';
	            elen = 2;
	          }
	          
	        }
	        
	        // A name is only replaced when a ';' follows it. For "a&lt;b": i is 2, elen is 2 and
	        // chars[4] is ';', so "a" and '<' are appended and curPos and i become 5, giving
	        // "a<b".
	        if( elen > 0 && chars[i+elen] == ';' ){
		          buffer.append(chars, curPos, i - 1 - curPos);
		          buffer.append(ch);
		          i +=  (1+elen);
		          curPos = i;
		        }
	        
	        // The next search starts past the current position; a '&' that did not form a known
	        // entity stays in place because curPos was not advanced.
	        i = str.indexOf('&', i);
	        
	      }while( i > 0);
	    }catch( IndexOutOfBoundsException ex){
	      //ignore ...
	    }
	    

	    buffer.append(chars, curPos, len - curPos);

	    return (buffer.toString());
	}
	
}
