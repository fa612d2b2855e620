package com.ibm.aurora.rare.core.template;

import com.ibm.aurora.rare.core.parameterparser.ParameterParsingHelper;
import com.ibm.aurora.rare.core.utils.XMLHelperD4J;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Stored and parsed XML template. 
 * Implements a subset of DOM-Level-1 and common additional DOM Level-3 APIs
 */
public class ParsedNode {
    /**
     * Initialize parsed node from a DOM 4J node
     */
    public ParsedNode(final String namespacePrefix, final Element node) {
        // The root is always rebuilt as an element, even outside the template namespace. Its
        // attributes are collected and its tags are regenerated with the template prefix.
        this(namespacePrefix, node, null, null, null);
    }

    /**
     * Initialize parsed node from a DOM 4J node or text content
     */
    private ParsedNode(final String namespacePrefix, final Node node,
            final String textContent, final String tagToStringOpen, final String tagToStringClose) {
        // Namespace membership is checked only for elements; text and CDATA nodes are never in the
        // template namespace.
        final boolean isElement = Node.ELEMENT_NODE == node.getNodeType();

        if (isElement) {
            this.mInTemplateNamespace = XMLHelperD4J.checkNamespace((Element)node, namespacePrefix);
        } else {
            this.mInTemplateNamespace = false;
        }
        
        this.mNamespacePrefix = namespacePrefix;
        this.mTextContent = textContent;
        this.mTagToStringOpen = tagToStringOpen;
        this.mTagToStringClose = tagToStringClose;

        this.mNodeType = node.getNodeType();
        this.mNodeName = XMLHelperD4J.getNodeName(node);

        // Only elements get children, attributes and namespace declarations. For text and CDATA
        // nodes these stay null, so getChildElement and getAttribute throw NullPointerException on
        // them.
        if (null == textContent && isElement) {
            this.mDeclaredNamespaces = XMLHelperD4J.getDeclaredNamespaces((Element)node);

            // Children of plain markup elements are parsed as well, so template elements nested
            // inside ordinary markup are still reached.
            this.mChildNodeList = buildChildNodeList(namespacePrefix, (Element)node);
            // filter and index child elements by name
            this.mChildElementMap = buildChildElementMap(mChildNodeList);
            // attributes are only collected for nodes whose tags are not kept as markup strings
            if (null == tagToStringOpen && null == tagToStringClose) {
                this.mAttributeMap = XMLHelperD4J.getAttributesFromNode((Element)node);
            } else {
                // Elements outside the template namespace carry their attributes in the stored
                // open-tag string instead. getAttribute throws NullPointerException on them, and
                // no index parser is built.
                mAttributeMap = null;
            };
        } else {
            this.mChildNodeList = null;
            this.mChildElementMap = null;
            this.mAttributeMap = null;
            this.mDeclaredNamespaces = null;
        }
        
        if (null != textContent) {
            // Elements have no text content, so they also report empty text.
            this.mTrimmedTextContentEmpty = textContent.trim().isEmpty();
        } else {
            this.mTrimmedTextContentEmpty = true;
        }

        // Built once per node, and only when attributes were collected.
        if (null != this.mAttributeMap && 
            this.mAttributeMap.containsKey("indexes")) {
            this.mIndexListParser = new IndexListParser(this.mAttributeMap.get("indexes"));
        } else {
            this.mIndexListParser = null;
        }

        // The property-list cache is created on first use in getAttributeAsPropertyList.
        this.mAttributesAsPropertyList = null;
    }

    /**
     * @return The parsed node's type as a DOM Node::node_type compatible value
     */
    public short getNodeType() {
        return this.mNodeType;
    }

    /**
     * @return The parsed node's name
     */
    public String getNodeName() {
        return this.mNodeName;
    }

    /**
     * @return True if the node is in template namespace (e.g. rare:*), false otherwise
     */
    public boolean inTemplateNamespace() {
        return this.mInTemplateNamespace;
    }

    /**
     * @return The child elements and text nodes of the current node
     */
    public List<ParsedNode> getChildNodes() {
        return this.mChildNodeList;
    }

    /**
     * @param name
     * @return The child element with the given name (the last one if the name repeats), or null if not found
     */
    public ParsedNode getChildElement(final String name) {
        return  this.mChildElementMap.get(name);
    }

    /**
     * @return The current node's attributes as a map of name and values
     */
    public Map<String, String> getAttributes() {
        return this.mAttributeMap;
    }
    
    /**
     * @param attribute
     * @return The attribute's value, or null if the attribute is missing
     */
    public String getAttribute(final String attribute) {
        return this.mAttributeMap.get(attribute);
    }

    /**
     * @param attribute
     * @return The attribute's value parsed as a property list
     */
    public List<String> getAttributeAsPropertyList(final String attribute) {
        // use a synchronized map, since the template may be used by several threads
        synchronized (this) {
            // The lock covers only creating the map; lookups and puts below rely on the
            // synchronized map. Two threads missing the same key may both build the list, and the
            // later put replaces the earlier one.
            if (null == this.mAttributesAsPropertyList) {
                this.mAttributesAsPropertyList = Collections.synchronizedMap(new HashMap<String, List<String>>());
            }
        }

        // A null list cannot be told apart from a missing entry, so it is rebuilt on every call.
        List<String> result = this.mAttributesAsPropertyList.get(attribute);
        
        // not cached?
        if (null == result) {
            // not cached, build property and put it into the map
            result = ParameterParsingHelper.getPropertyListFromNodeAttribute(this.getAttribute(attribute));
            this.mAttributesAsPropertyList.put(attribute, result);
        }

        return result;
    }
    
    /**
     * @return The text content as a string
     */
    public String getTextContent() {
        return this.mTextContent;
    }

    public boolean isTrimmedTextContentEmpty() {
        return mTrimmedTextContentEmpty;
    }

    public String getTagToStringOpen() {
        return this.mTagToStringOpen;
    }

    public String getTagToStringClose() {
        return this.mTagToStringClose;
    }

    public IndexListParser getIndexListParser() {
        return this.mIndexListParser;
    }
    
    /**
     * Appends tree representation to string builder
     * @param sb    StringBuilder object to append to
     */
    public void toStringBuilder( final StringBuilder sb) {
        if (null == mTextContent) {
            if (null == mTagToStringOpen) {
                // Rebuilt tags always get the template prefix; only the root and
                // template-namespace elements reach this branch.
                sb.append('<');
                appendNamespacePrefix(sb);
                sb.append(mNodeName);
    
                appendDeclaredNamespaces(sb);
    
                if (null != mAttributeMap) {
                    for (final Map.Entry<String, String> entry: mAttributeMap.entrySet()) {
                        sb.append(' ').append(entry.getKey()).append("=\"").append(entry.getValue()).append('"');
                    }
                }
                sb.append('>');
            } else {
                sb.append(mTagToStringOpen);
            }
            
            if (null != mChildNodeList) {
                for (final ParsedNode childNode: mChildNodeList) {
                    childNode.toStringBuilder(sb);
                }
            }
    
            if (null == mTagToStringClose) {
                sb.append("</");
                appendNamespacePrefix(sb);
                sb.append(mNodeName).append('>');
            } else {
                sb.append(mTagToStringClose);
            }
        } else {
            // CDATA text is wrapped in its stored markers; plain text has none and is appended as
            // read.
            if (null != mTagToStringOpen) {
                sb.append(mTagToStringOpen);
            }
            sb.append(mTextContent);
            if (null != mTagToStringClose) {
                sb.append(mTagToStringClose);
            }
        }
    }

    /**
     * Append namespace declarations to string builder
     * @param sb    StringBuilder object to append to
     */
    private void appendDeclaredNamespaces(final StringBuilder sb) {
        if (null != this.mDeclaredNamespaces && !this.mDeclaredNamespaces.isEmpty()) {
            // Appended right after the tag name, with no separator added here.
            sb.append(this.mDeclaredNamespaces);
        }
    }

    /**
     * Append namespace prefix to string builder if such is available
     * @param sb    StringBuilder object to append to
     */
    private void appendNamespacePrefix(final StringBuilder sb) {
        // A null or empty prefix leaves names unprefixed, with no colon.
        if (null != this.mNamespacePrefix && !this.mNamespacePrefix.isEmpty()) {
            // plus colon separator
            sb.append(this.mNamespacePrefix).append(':');
        }
    }

    @Override
    public String toString() {
        // heavy-weight method, use toStringBuilder() for repeated usage
        final StringBuilder sb = new StringBuilder();
        this.toStringBuilder(sb);
        return sb.toString();
    }

    /**
     * Build a flat list of the element's child element, text and CDATA section nodes
     */
    private static List<ParsedNode> buildChildNodeList(
            final String namespacePrefix,
            final Element node) {
        final List<ParsedNode> result = new ArrayList<>(); 

        final Iterator<Node> childItr = node.nodeIterator();
        // Only element, text and CDATA children are kept. Comments, processing instructions and
        // other node types are dropped from the tree and from its string form.
        while (childItr.hasNext()) {
            final Node childNode = childItr.next();
            final short nodeType = childNode.getNodeType();
            if (Node.ELEMENT_NODE == nodeType) {
                final Element elementChild = (Element)childNode;
                // Template-namespace children get attributes and an index parser. Other elements
                // keep their own tags as strings and are echoed unchanged.
                if (XMLHelperD4J.checkNamespace(elementChild, namespacePrefix)) {
                    result.add(new ParsedNode(namespacePrefix, elementChild));
                } else {
                    result.add(new ParsedNode(namespacePrefix, elementChild, null, 
                            XMLHelperD4J.tagToStringOpen(elementChild), 
                            XMLHelperD4J.tagToStringClose(elementChild)));
                }
            } else if ( Node.TEXT_NODE == nodeType) {
                result.add(new ParsedNode(namespacePrefix, childNode, childNode.getText(), null, null));
            } else if (Node.CDATA_SECTION_NODE == nodeType) {
                result.add(new ParsedNode(namespacePrefix, childNode, childNode.getText(), CDATA_SECTION_OPEN, CDATA_SECTION_CLOSE));
            }
        }

        return result;
    }

    /**
     * Build a map from stored node child nodes, where child element children are indexed by name
     */
    private static Map<String, ParsedNode> buildChildElementMap(final List<ParsedNode> childNodeList) {
        final Map<String, ParsedNode> result = new java.util.HashMap<>();
        for (final ParsedNode childNode: childNodeList) {
            if (Node.ELEMENT_NODE == childNode.getNodeType()) {
                // A later sibling with the same name replaces an earlier one, so lookups return
                // the last. Plain markup elements are indexed too.
                result.put(childNode.getNodeName(), childNode);
            }
        }
        return result;
    }

    
    /**
     * These equal dom4j's codes, so they compare directly with getNodeType().
     */
    public final static short ELEMENT_NODE          = Node.ELEMENT_NODE;    // stored parsed element node type
    public final static short TEXT_NODE             = Node.TEXT_NODE;       // stored parsed text node type
    public final static short CDATA_SECTION_NODE    = Node.CDATA_SECTION_NODE; // stored parsed CDATA section node type
    public final static String CDATA_SECTION_OPEN   = "<![CDATA[";          // CDATA section open tag to string
    public final static String CDATA_SECTION_CLOSE  = "]]>";                // CDATA section closing tag to string

    private final boolean                       mInTemplateNamespace;       // true if the node is in the namespace indicated by prefix (e.g. "rare:*"), otherwise false
    private final String                        mNamespacePrefix;           // the prefix of the template namespace
    private final short                         mNodeType;                  // the parsed node's type represented in DOM's node type format (1 = ELEMENT_NODE, 3 = TEXT_NODE, and so on)
    private final String                        mNodeName;                  // the parsed node's name
	private final List<ParsedNode>      		mChildNodeList;				// flat list of child nodes
	private final Map<String, ParsedNode>       mChildElementMap;           // child element nodes indexed by name
	private final Map<String, String>           mAttributeMap;              // attribute names and values
    private final String                        mTextContent;               // text content of text and CDATA section nodes
    private final boolean                       mTrimmedTextContentEmpty;   // true if mTextContent.trim().isEmpty()
    private final String                        mTagToStringOpen;           // the node's opening tag in the XML markup, null if not available
    private final String                        mTagToStringClose;          // the node's closing tag in the XML markup, null if not available
    private final IndexListParser               mIndexListParser;           // the "indexes" attribute parser
    private final String                        mDeclaredNamespaces;        // the node's namespace declarations in the XML markup, null if not available
    private Map<String, List<String>>           mAttributesAsPropertyList;  // collection of attributes pre-rendered as property lists in a thread-safe way
}
