/*
 * Collects, as public static final String constants, the namespace URIs and the element and
 * attribute names that classification and template XML documents use, so other code can share one
 * spelling of each name. Constants are grouped by document kind: classification elements and
 * attributes, template definition elements, template output elements, template attributes, and two
 * boolean literal values. The class holds no state and has no methods. Its only constructor is
 * protected, so code reaches the constants statically or through a subclass that inherits them.
 */
package com.ibm.aurora.rare.core.parameterparser;

/**
 * This class defines names for XML tags.
 * Depending on the object being parsed two versions of tags name should be used
 * based on namespace: 
 * 1) Definition  - {@link #CLASSIFICATION_NAMESPACE_URI}
 * 2) Output      - {@link #TEMPLATE_NAMESPACE_URI}
 * 
 * These tags are defined statically and used to check elements and attributes of parsed objects
 * 
 */
public class XmlTags {

	// Namespaces
	public static final String CLASSIFICATION_NAMESPACE_URI = "http://developer.cognos.com/rare/xmlns/classification/";
	/**
	 * The two namespace URIs are distinct strings, so a name such as "version", which appears in
	 * both groups below, can still be told apart by the namespace it is declared in.
	 */
	public static final String TEMPLATE_NAMESPACE_URI = "http://developer.cognos.com/rare/xmlns/template/";
	
	// Classification XML tags
	public static final String CLASSIFICATION_NODE_NAME_DEFINITION = "definition";
	/**
	 * Values are plain lowercase strings; changing any of them changes which element names an
	 * input document must carry.
	 */
	public static final String CLASSIFICATION_NODE_NAME_SCORING = "scoring";
	public static final String CLASSIFICATION_NODE_NAME_VALIDATION = "validation";
	public static final String CLASSIFICATION_NODE_NAME_OUTPUT = "output";
	public static final String CLASSIFICATION_NODE_NAME_ATTRIBUTES = "attributes";
	public static final String CLASSIFICATION_NODE_NAME_ATTRIBUTE = "attribute";
	public static final String CLASSIFICATION_NODE_NAME_VALUE = "value";
	public static final String CLASSIFICATION_NODE_NAME_DEFAULT = "default";
	
	// Classification Attributes
	public static final String CLASSIFICATION_NODE_ATT_VERSION = "version";
	public static final String CLASSIFICATION_NODE_ATT_NAME = "name";
	public static final String CLASSIFICATION_NODE_ATT_ABSTRACT = "abstract";
	public static final String CLASSIFICATION_OUTPUT_ATT_TEMPLATE = "template";
	public static final String CLASSIFICATION_CLASS_ATT_EXTENDS = "extends";
	public static final String CLASSIFICATION_CLASS_ATT_USES = "uses";
	
	
	// Template XML tags
	
	// Definition
	public static final String TEMPLATE_NODE_NAME_PAYLOAD = "payload";
	public static final String TEMPLATE_NODE_NAME_INFO = "info";
	public static final String TEMPLATE_NODE_NAME_SUB_TEMPLATES = "subtemplates";
	public static final String TEMPLATE_NODE_NAME_PARAMETER = "param";
	// Output
	public static final String TEMPLATE_NODE_NAME_CALL_SUB_TEMPLATE = "callSubTemplate";
	public static final String TEMPLATE_NODE_NAME_WITH_PARAM = "withParam";
	public static final String TEMPLATE_NODE_NAME_VALUEOF = "valueof";
	public static final String TEMPLATE_NODE_NAME_IF = "if";
	public static final String TEMPLATE_NODE_NAME_IFEXISTS = "ifexists";
	public static final String TEMPLATE_NODE_NAME_THEN = "then";
	public static final String TEMPLATE_NODE_NAME_ELSE = "else";
	public static final String TEMPLATE_NODE_NAME_SWITCH = "switch";
	public static final String TEMPLATE_NODE_NAME_CASE = "case";
	public static final String TEMPLATE_NODE_NAME_SCOPE = "scope";
	public static final String TEMPLATE_NODE_NAME_LOOP = "loop";
	public static final String TEMPLATE_NODE_NAME_REFERENCE = "reference";
	
	// Template Attributes
	public static final String TEMPLATE_ATT_VERSION = "version";
	/**
	 * Several constants here repeat values from other groups, for example "name" in
	 * CLASSIFICATION_NODE_ATT_NAME and "scope" in TEMPLATE_NODE_NAME_SCOPE, so a bare string
	 * comparison cannot tell which of them was meant.
	 */
	public static final String TEMPLATE_NODE_PROPERTY_NAME = "name";
	public static final String TEMPLATE_NODE_PROPERTY_SCOPE = "scope";
	public static final String TEMPLATE_NODE_PROPERTY_TYPE = "type";
	/**
	 * The value is spelled "delimeter", and documents must use that exact spelling to match it.
	 */
	public static final String TEMPLATE_NODE_PROPERTY_DELIMETER = "delimeter";
	public static final String TEMPLATE_NODE_PROPERTY_SKIP_EMPTY = "skipEmpty";
	public static final String TEMPLATE_NODE_PROPERTY_INDEXES = "indexes";
	public static final String TEMPLATE_NODE_PROPERTY_ALLOW_EMTPY = "allowEmpty";
	public static final String TEMPLATE_NODE_PROPERTY_ENCODING = "encoding";
	/**
	 * This and the next constant are values of the encoding attribute, not attribute names; "JSON"
	 * is uppercase while "xmlEncoded" is camel case.
	 */
	public static final String TEMPLATE_NODE_PROPERTY_ENCODING_XML = "xmlEncoded";
	public static final String TEMPLATE_NODE_PROPERTY_ENCODING_JSON = "JSON";
	public static final String TEMPLATE_NODE_PROPERTY_REFERENCED = "referenced";
	public static final String TEMPLATE_NODE_PROPERTY_AS = "as";
	public static final String TEMPLATE_NODE_PROPERTY_REVERSED = "reversed";
	public static final String TEMPLATE_NODE_PROPERTY_SUPPRESS_WHITE_SPACE = "suppressWhiteSpaceContent";
	

	// some known values
	public static final String TEMPLATE_VALUE_FALSE = "false";
	public static final String TEMPLATE_VALUE_TRUE = "true";
	
	/*
	 * Protected so the class is meant to be extended rather than instantiated directly
	 */
	protected XmlTags() {
	}

}
