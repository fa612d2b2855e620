/*
 * Loads an XML template, builds a parameter tree from the param elements it declares, and later
 * renders text by walking the same XML against a tree of resolved parameter values. The
 * constructor indexes the named subtemplates at once, while the parameter tree is built lazily,
 * only once, by completeParsing, which each tree accessor calls first. Parsing and rendering share
 * the same scope lookups: a dotted scope path, the root of the current subtemplate, and parameters
 * handed to a subtemplate through withParam. Subtemplates may live in other templates fetched from
 * VisTemplateService by id, and each call site gets a VisScopeParentParameter child that rendering
 * later finds by the subtemplate's qualified name.
 */
package com.ibm.aurora.visCoach.core.visTemplate;

import com.ibm.aurora.visCoach.core.VisCoachException;
import com.ibm.aurora.visCoach.core.parameter.VisLoopParameter;
import com.ibm.aurora.visCoach.core.parameter.VisMultiVariableParameter;
import com.ibm.aurora.visCoach.core.parameter.VisParameter;
import com.ibm.aurora.visCoach.core.parameter.VisParentParameter;
import com.ibm.aurora.visCoach.core.parameter.VisScopeParentParameter;
import com.ibm.aurora.visCoach.core.parameter.VisValueParameter;
import com.ibm.aurora.visCoach.core.parameter.VisVariableParameter;
import com.ibm.aurora.visCoach.core.parameter.interfaces.IConditionalParameter;
import com.ibm.aurora.visCoach.core.parameter.parameterFactory.ParameterFactory;
import com.ibm.aurora.rare.core.utils.JsonHelper;
import com.ibm.aurora.visCoach.core.utils.xmlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Node;

public class VisTemplate implements IInfoParameterResolver {
	
	/**
	 * Scope token meaning "restart at the root": the template's root parameter, or the scope
	 * parameter of the subtemplate being processed.
	 */
	public static final String ROOT_SCOPE = "root";
	/**
	 * Element names expected in template XML; matching is by exact string.
	 */
	private static final String TEMPLATE_NODE_NAME_PAYLOAD = "payload";
	private static final String TEMPLATE_NODE_NAME_PARAMETERS = "parameters";
	private static final String TEMPLATE_NODE_NAME_SCORE_VARIATION = "scoreVariation";
	private static final String TEMPLATE_NODE_NAME_VALIDATE_VARIATION = "validateVariation";
	private static final String TEMPLATE_NODE_NAME_INFO = "info";
	private static final String TEMPLATE_NODE_NAME_SUB_TEMPLATES = "subtemplates";
	private static final String TEMPLATE_NODE_NAME_PARAMETER = "param";
	private static final String TEMPLATE_NODE_NAME_CALL_SUB_TEMPLATE = "callSubTemplate";
	private static final String TEMPLATE_NODE_NAME_WITH_PARAM = "withParam";
	/**
	 * Attribute names read from param, callSubTemplate and withParam elements; matching is exact,
	 * so these strings must stay as written in existing templates.
	 */
	private static final String TEMPLATE_NODE_PROPERTY_NAME = "name";
	private static final String TEMPLATE_NODE_PROPERTY_SCOPE = "scope";
	private static final String TEMPLATE_NODE_PROPERTY_TYPE = "type";
	private static final String TEMPLATE_NODE_PROPERTY_DELIMETER = "delimeter";
	private static final String TEMPLATE_NODE_PROPERTY_SKIP_EMPTY = "skipEmpty";
	private static final String TEMPLATE_NODE_PROPERTY_INDEXES = "indexes";
	private static final String TEMPLATE_NODE_PROPERTY_ALLOW_EMTPY = "allowEmpty";
	private static final String TEMPLATE_NODE_PROPERTY_ENCODING = "encoding";
	private static final String TEMPLATE_NODE_PROPERTY_ENCODING_XML = "xmlEncoded";
	private static final String TEMPLATE_NODE_PROPERTY_ENCODING_JSON = "JSON";
	private static final String TEMPLATE_NODE_PROPERTY_REFERENCED = "referenced";
	private static final String TEMPLATE_NODE_PROPERTY_AS = "as";
	private static final String TEMPLATE_NODE_PROPERTY_REVERSED = "reversed";
	private static final String TEMPLATE_VALUE_FALSE = "false";
	
	
	/**
	 * Template id with a four-character suffix: getSubTemplate appends ".xml" when looking other
	 * templates up, and getThisTemplateId removes the last four characters to get the prefix used
	 * in qualified subtemplate names.
	 */
	private final String _id;
	private final VisTemplateSourceParser _sourceParser;
	private final Node _ntemplateRoot;
	private final ParameterFactory _parameterFactory;
	private final VisTemplateService _templateService;
	/**
	 * Optional parent template: its parameter tree seeds this one's root, and its
	 * validateVariation must also pass.
	 */
	private final VisTemplate _baseTemplate;
	/**
	 * Subtemplates of this template, keyed by their unqualified name attribute and filled once in
	 * the constructor.
	 */
	private final Map<String, SubTemplateHandle> _subTemplates;
	
	public VisTemplate(String theId, VisTemplateSourceParser sourceParser, ParameterFactory parameterFactory,
			VisTemplateService templateService, VisTemplate baseTemplate)
			throws VisCoachException {
		this._id = theId;
		this._sourceParser = sourceParser;
		this._ntemplateRoot = this._sourceParser.getTemplateRootNode();
		this._parameterFactory = parameterFactory;
		this._templateService = templateService;
		this._baseTemplate = baseTemplate;
		
		// Loaded eagerly so a duplicate subtemplate name fails construction; the parameter tree is
		// left for completeParsing.
		this._subTemplates = loadSubTemplates();
	}
	
	public String getId() {
		return this._id;
	}
	
	/**
	 * Forces parsing; true once a top-level payload was parsed, or once the template had no
	 * parameters section and was parsed as a whole.
	 */
	public boolean isResolvable() throws VisCoachException {
		this.completeParsing();
		return this._isResolvable;
	}

	public VisParentParameter getVisParameterTree() throws VisCoachException {
		completeParsing();
		return this._rootParameter;
	}
	
	/**
	 * Double-checked locking: the volatile flag lets callers skip the lock once parsing is done,
	 * and the second check inside the lock stops two threads from building the tree twice. The
	 * flag is set only after parseTemplateRoot returns, so a parse that throws leaves it false and
	 * the next call starts again with a fresh root.
	 */
	private void completeParsing() throws VisCoachException {
		if(!this._parsingComplete) {			
			synchronized (this) {
				if(this._parsingComplete) {
					return;
				}
				if(this._baseTemplate != null) {
					// With a base template, the new root is constructed from the base tree, which
					// makes the base finish its own parsing first.
					this._rootParameter = new VisParentParameter(this._baseTemplate.getVisParameterTree());
				} else {
					this._rootParameter = new VisParentParameter((String) null);
				}
				Node templateRoot = getTemplateRoot();
				// A fresh map gives this parse its own registry of subtemplate scope parameters;
				// the null handle and null references mark the top level.
				parseTemplateRoot(templateRoot, _rootParameter, null, new HashMap<String, VisScopeParentParameter>(), null);
				this._parsingComplete = true;
			}
		}
	}
	
	/**
	 * Renders the payload element; the tree passed in must have the shape built by
	 * getVisParameterTree, since each param and callSubTemplate in the payload is looked up in it.
	 */
	public String resolveTemplate(VisParentParameter resolvedParameterTree)
			throws VisCoachTemplateResolutionException {

		Node payload = xmlHelper.resolveNodeXpath(getTemplateRoot(), TEMPLATE_NODE_NAME_PAYLOAD);
		return this.resolveTemplateNode(resolvedParameterTree, payload);
	}
	
	/**
	 * infoParam is looked up below the info element; returns null when either node is missing,
	 * otherwise the rendered content of that node.
	 */
	@Override
	public String resolveTemplateInfoParameter(VisParentParameter resolvedParameterTree, String infoParam)
			throws VisCoachTemplateResolutionException {

		Node info = xmlHelper.resolveNodeXpath(getTemplateRoot(), TEMPLATE_NODE_NAME_INFO);
		if(info != null) {
			Node infoParamNode = xmlHelper.resolveNodeXpath(info, infoParam);
			if(infoParamNode != null) {
				return this.resolveTemplateNode(resolvedParameterTree, infoParamNode);
			}
		}
		return null;
	}
	
	/**
	 * The base template is checked first, and a failure there wins without rendering this
	 * template's node. Only a rendered result exactly equal to "false" rejects, with no trimming,
	 * so " false" or "False" passes; a template without a validateVariation element accepts.
	 */
	public boolean validateVariation(VisParentParameter resolvedParameterTree)
			throws VisCoachTemplateResolutionException {

		Node validation = xmlHelper.resolveNodeXpath(getTemplateRoot(), TEMPLATE_NODE_NAME_VALIDATE_VARIATION);
		boolean validVariation = true;
		
		if (this._baseTemplate != null) {
			if (!this._baseTemplate.validateVariation(resolvedParameterTree)) {
				validVariation = false;
			}
		}
		if (validVariation && validation != null) {
			validVariation = !this.resolveTemplateNode(resolvedParameterTree, validation).equals(TEMPLATE_VALUE_FALSE);
		}
		return validVariation;
	}
	
	/**
	 * Each element child of the named info node becomes one entry, rendered and trimmed; text
	 * between the children is ignored. An empty entry is dropped only when its element has
	 * allowEmpty="false", e.g. children rendering to "a", "" (with allowEmpty="false") and "b"
	 * give [a, b].
	 */
	@Override
	public ArrayList<String> resolveTemplateArrayInfoParameter(VisParentParameter resolvedParameterTree, String infoParam)
			throws VisCoachTemplateResolutionException {

		Node info = xmlHelper.resolveNodeXpath(getTemplateRoot(), TEMPLATE_NODE_NAME_INFO);
		ArrayList<String> resolvedValues = new ArrayList<String>();
		
		if(info != null) {
			Node infoParamNode = xmlHelper.resolveNodeXpath(info, infoParam);
			if(infoParamNode != null) {
				for(Node childNode = infoParamNode.getFirstChild(); null != childNode; childNode = childNode.getNextSibling()) {
					if(childNode.getNodeType() == Node.ELEMENT_NODE) {
						String resolvedContents = this.resolveTemplateNode(resolvedParameterTree, childNode).trim();
						if (!TEMPLATE_VALUE_FALSE.equals(xmlHelper.getAttribute(childNode, TEMPLATE_NODE_PROPERTY_ALLOW_EMTPY)) || resolvedContents.length() != 0) {
							resolvedValues.add(resolvedContents);
						}
					}
				}
			}
		}
		return resolvedValues;
	}
	
	/**
	 * Rendering starts with a new subtemplate registry each time, so scope state from one render
	 * never reaches another.
	 */
	private String resolveTemplateNode(VisParentParameter resolvedParameterTree, Node templateNode)
			throws VisCoachTemplateResolutionException {

		return resolveTemplateNodeChildren(resolvedParameterTree, templateNode, new HashMap<String, VisScopeParentParameter>(), null);
	}
	
	/**
	 * Sections are parsed in fixed order into the same parent: parameters, scoreVariation,
	 * validateVariation, payload, info. Later sections reuse parameters declared earlier, so their
	 * attributes must agree with the first declaration. Only a top-level parse (null handle) can
	 * mark the template resolvable, and only when it has a payload or has no parameters section at
	 * all.
	 */
	private void parseTemplateRoot(Node templateRoot, VisParentParameter parentParameter, SubTemplateHandle currentTemplate, 
			Map<String, VisScopeParentParameter> templateRootParameters, Map<String, VisParameter> templateReferencedParameters) throws VisCoachException {
		Node parameters = xmlHelper.resolveNodeXpath(templateRoot, TEMPLATE_NODE_NAME_PARAMETERS);
		if(parameters != null) {
			parseParameters(parameters, parentParameter, currentTemplate, templateRootParameters, templateReferencedParameters);
			Node score = xmlHelper.resolveNodeXpath(templateRoot, TEMPLATE_NODE_NAME_SCORE_VARIATION);
			if(score != null) {
				parseParameters(score, parentParameter, currentTemplate, templateRootParameters, templateReferencedParameters);
			}
			Node validation = xmlHelper.resolveNodeXpath(templateRoot, TEMPLATE_NODE_NAME_VALIDATE_VARIATION);
			if(validation != null) {
				parseParameters(validation, parentParameter, currentTemplate, templateRootParameters, templateReferencedParameters);
			}
			Node payload = xmlHelper.resolveNodeXpath(templateRoot, TEMPLATE_NODE_NAME_PAYLOAD);
			if(payload != null) {
				parseParameters(payload, parentParameter, currentTemplate, templateRootParameters, templateReferencedParameters);
				this._isResolvable |= currentTemplate == null;
			}
			Node info = xmlHelper.resolveNodeXpath(templateRoot, TEMPLATE_NODE_NAME_INFO);
			if(info != null) {
				parseParameters(info, parentParameter, currentTemplate, templateRootParameters, templateReferencedParameters);
			}
		} else {
			parseParameters(templateRoot, parentParameter, currentTemplate, templateRootParameters, templateReferencedParameters);
			this._isResolvable |= currentTemplate == null;
		}
	}
	
	private void parseParameters(Node node, VisParentParameter parentParameter, SubTemplateHandle currentTemplate,
			Map<String, VisScopeParentParameter> templateRootParameters, Map<String, VisParameter> templateReferencedParameters) throws VisCoachException {

		// Parameters whose scope path did not exist yet are collected here and retried once the
		// whole section has been walked.
		List<VisParameterScopeRecord> orphanedParameters = new ArrayList<VisParameterScopeRecord>();
		parseParameterList(node, parentParameter, orphanedParameters, currentTemplate, templateRootParameters, templateReferencedParameters);
		
		addAllOrphanedParameters(orphanedParameters, parentParameter);
	}
	
	/**
	 * Walks child nodes: param declares or reuses a parameter, callSubTemplate parses a
	 * subtemplate, and any other element is descended into with the same parent, so params may sit
	 * inside ordinary markup. Non-element nodes are skipped.
	 */
	private void parseParameterList(Node node, VisParentParameter parentParam, List<VisParameterScopeRecord> orphanedParameters,
			SubTemplateHandle currentTemplate, Map<String, VisScopeParentParameter> templateRootParameters,
			Map<String, VisParameter> templateReferencedParameters) throws VisCoachException {
		for(Node templateChildNode = node.getFirstChild(); null != templateChildNode; templateChildNode = templateChildNode.getNextSibling()) {
			if(templateChildNode.getNodeName().equals(TEMPLATE_NODE_NAME_PARAMETER)) {
				
				Node paramNode = templateChildNode;
				// A name attribute may list several comma-separated names; each becomes its own
				// parameter with the same attributes.
				List<String> paramNames = getPropertyListFromNodeAttribute(paramNode, TEMPLATE_NODE_PROPERTY_NAME);
				
				for(String paramName : paramNames) {
					
					Map<String, String> paramNodeAttributes = xmlHelper.getAttributesFromNode(paramNode);
					String type = paramNodeAttributes.get(TEMPLATE_NODE_PROPERTY_TYPE);
					String scope = xmlHelper.getAttribute(paramNode, TEMPLATE_NODE_PROPERTY_SCOPE);
					
					VisParameter param = null;
					// Inside a subtemplate this is the subtemplate's scope parameter, used as the
					// root for scoped lookups; at the top level it is null.
					VisScopeParentParameter templateRootParameter = getRootParameterFromTemplateHandle(currentTemplate, templateRootParameters);
					
					// Lookup order: a parameter already in scope, then one passed in by the caller
					// through withParam, then a new one.
					param = getParameterFromScope(scope, paramName, parentParam, this._rootParameter, templateRootParameter);
					
					if(param == null) {
						param = getReferencedParameterFromScope(scope, paramName, parentParam, templateRootParameter, templateReferencedParameters);
					}
					
					if(param == null) {
						// referenced="true" marks a parameter the caller must provide, so failing
						// to find it here is an error.
						if("true".equals(paramNodeAttributes.get(TEMPLATE_NODE_PROPERTY_REFERENCED))) {
							throw new VisCoachTemplateParameterParsingException(paramNodeAttributes,
									"Referenced parameter cannot exist in the calling template!");
						}
						
						param = _parameterFactory.createParameter(type, paramName, paramNodeAttributes);
						// If the scope path does not resolve yet, the parameter goes to the orphan
						// list rather than into the tree.
						addParameterToScope(scope, parentParam, param, orphanedParameters, templateRootParameter);
					} else {
						// Reusing an existing name requires matching attributes, which keeps each
						// declaration of a shared parameter consistent.
						if(param.validateMatchesAttributes(paramNodeAttributes) != true) {
							throw new VisCoachTemplateParameterParsingException(paramNodeAttributes,
									"Parameter attributes clash with existing parameter of the same name and scope!");
						}
					}
					
					// Nested param elements under a parent-type parameter become its children; the
					// same orphan list is shared so their scope retries happen with the rest of
					// the section.
					if(VisParentParameter.class.isInstance(param)) {
						parseParameterList(paramNode, (VisParentParameter)param, orphanedParameters, currentTemplate, templateRootParameters, templateReferencedParameters);
					}
				}
			} else if(templateChildNode.getNodeName().equals(TEMPLATE_NODE_NAME_CALL_SUB_TEMPLATE)) {
				parseSubTemplate(templateChildNode, parentParam, currentTemplate, templateRootParameters, templateReferencedParameters);	
			} else {
				if(templateChildNode.getNodeType() == Node.ELEMENT_NODE) {
					parseParameterList(templateChildNode, parentParam, orphanedParameters, currentTemplate, templateRootParameters, templateReferencedParameters);
				}
			}
		}
	}
	
	/**
	 * Returns the scope parameter registered under the handle's qualified name, or null at the top
	 * level.
	 */
	private VisScopeParentParameter getRootParameterFromTemplateHandle(SubTemplateHandle currentTemplate, Map<String, VisScopeParentParameter> templateRootParameters) {
		if(currentTemplate != null && templateRootParameters != null) {
			return templateRootParameters.get(currentTemplate.getName());
		}
		return null;
	}
	
	private void parseSubTemplate(Node subTemplateNode, VisParentParameter param, SubTemplateHandle currentTemplate,
			Map<String, VisScopeParentParameter> templateRootParameters, Map<String, VisParameter> templateReferencedParameters) throws VisCoachException {
		
		String subTemplateName = xmlHelper.getAttribute(subTemplateNode, TEMPLATE_NODE_PROPERTY_NAME);
		// Unqualified names are qualified with the id of the template currently being parsed.
		subTemplateName = getFullSubTemplateName(subTemplateName, currentTemplate);
		
		SubTemplateHandle subTemplateHandle = getSubTemplate(subTemplateName); 
		if(subTemplateHandle != null) {
			
			// Identify any referenced template parameters and find the parameter they reference.
			Map<String, VisParameter> subTemplateReferencedParameters = getReferencedTemplateParameters(subTemplateNode, param, 
					this._rootParameter, getRootParameterFromTemplateHandle(currentTemplate, templateRootParameters), templateReferencedParameters);
			
			// Generate a lookup key for the particular template and its referenced parameters
			//  - this indicates whether the template has already been parsed for the referenced parameters. 
			String subTemplateLookupKey = subTemplateHandle.getName() + "-";
			// E.g. subtemplate "chart:axis" with two referenced parameters gives a key of the form
			// "chart:axis-<hash1>,<hash2>,", in the HashMap's value order; a subtemplate without
			// references gets "chart:axis-".
			for(VisParameter referencedParam : subTemplateReferencedParameters.values()) {
				subTemplateLookupKey += referencedParam.hashCode() + ",";
			}
			
			String templateName = subTemplateHandle.getName();
			VisScopeParentParameter templateRootParameter = templateRootParameters.get(subTemplateLookupKey);
			boolean templateParsed = templateRootParameter != null;
			
			if(!templateParsed) {
				// Create a new template root parameter and register it under the template name and the lookup key
				templateRootParameter = new VisScopeParentParameter(templateName);
				
				// The plain-name entry lets getRootParameterFromTemplateHandle find this scope
				// while the subtemplate's own body is parsed; a later call of the same subtemplate
				// with other references overwrites it.
				templateRootParameters.put(templateName, templateRootParameter);
				templateRootParameters.put(subTemplateLookupKey, templateRootParameter);
				
				// Parse the template root parameters, specifying that referenced parameters can be inserted.
				parseTemplateRoot(subTemplateHandle.subTemplateRoot, templateRootParameter, subTemplateHandle, templateRootParameters, subTemplateReferencedParameters);
			}
			
			// Add the templateRoot to the parent as a scope parameter
			param.addChildParameter(templateRootParameter);
			
		} else {
			// Unknown subtemplate, including one in another template that the service could not
			// supply.
			throw new VisCoachTemplateParsingException("CallTemplate node references invalid template: " + subTemplateName, _id);
		}
	}

	/**
	 * Top-level rendering: the resolved tree is both the current parent and the root, and no
	 * subtemplate is active.
	 */
	private String resolveTemplateNodeChildren(VisParentParameter resolvedParameterTree, Node node, Map<String, VisScopeParentParameter> templateRootParameters,
			Map<String, VisParameter> templateReferencedParameters) throws VisCoachTemplateResolutionException {
			return resolveTemplateNodeList(node, resolvedParameterTree, resolvedParameterTree, null, templateRootParameters, templateReferencedParameters);
	}
	/**
	 * Concatenates text nodes verbatim with the rendering of each param and callSubTemplate child;
	 * comments and other non-element, non-text nodes add nothing. Any other element name throws
	 * here, whereas parsing descends into such elements.
	 */
	private String resolveTemplateNodeList(Node templateNode, VisParentParameter parentParam, VisParentParameter rootParameter,
			SubTemplateHandle currentTemplate, Map<String, VisScopeParentParameter> templateRootParameters,
			Map<String, VisParameter> templateReferencedParameters) throws VisCoachTemplateResolutionException {

		String resolvedContent = "";
		
		for(Node templateChildNode = templateNode.getFirstChild(); null != templateChildNode; templateChildNode = templateChildNode.getNextSibling()) {
			
			if(templateChildNode.getNodeType() == Node.ELEMENT_NODE) {
				if(templateChildNode.getNodeName().equals(TEMPLATE_NODE_NAME_PARAMETER)) {
					
					Node paramNode = templateChildNode;
					List<String> paramNames = getPropertyListFromNodeAttribute(paramNode, TEMPLATE_NODE_PROPERTY_NAME);
					
					for(String paramName : paramNames) {

						String scope = xmlHelper.getAttribute(paramNode, TEMPLATE_NODE_PROPERTY_SCOPE);
						// Same lookup order as parsing: scoped parameter first, then the withParam
						// references of the active subtemplate.
						VisParameter param = getParameterFromScope(scope, paramName, parentParam, rootParameter, getRootParameterFromTemplateHandle(currentTemplate, templateRootParameters));
						if(param == null) {
							param = getReferencedParameterFromScope(scope, paramName, parentParam, getRootParameterFromTemplateHandle(currentTemplate, templateRootParameters), templateReferencedParameters);
						}
						
						if(param != null) {
							resolvedContent += resolveTemplateParameter(templateChildNode, param, rootParameter, currentTemplate, templateRootParameters, templateReferencedParameters);
						} else {
							// Both branches fail the whole render; the message names the scope
							// when one was given, otherwise the parent that was searched.
							if(scope != null) {
								throw new VisCoachTemplateResolutionException("Parameter(" + paramName + ") at scope (" + scope +
										") does not exist in the parameterTree", _id);
							} else {
								throw new VisCoachTemplateResolutionException("Parameter(" + paramName + ") under parent parameter(" + parentParam.getName() +
										"), does not exist in the parameterTree", _id);
							}
						}
					}
				} else if(templateChildNode.getNodeName().equals(TEMPLATE_NODE_NAME_CALL_SUB_TEMPLATE)) {
					String subTemplateName = xmlHelper.getAttribute(templateChildNode, TEMPLATE_NODE_PROPERTY_NAME);
					subTemplateName = getFullSubTemplateName(subTemplateName, currentTemplate);
					
					SubTemplateHandle subTemplateChildHandle = getSubTemplate(subTemplateName);
					
					if(subTemplateChildHandle != null) {
						Map<String, VisParameter> subTemplateReferencedParameters;
						try {
							subTemplateReferencedParameters = getReferencedTemplateParameters(templateChildNode, parentParam, 
									rootParameter, getRootParameterFromTemplateHandle(currentTemplate, templateRootParameters), templateReferencedParameters);
						} catch (VisCoachException e) {
							throw new VisCoachTemplateResolutionException(e.getMessage(), _id);
						}
						
						// The subtemplate's payload element is used when it has one, so its
						// parameters and validation sections are not rendered as output.
						Node subTemplateRootNode = subTemplateChildHandle.subTemplateRoot;
						// Check for payload node in sub-template.
						Node subTemplatePayloadNode = xmlHelper.resolveNodeXpath(subTemplateRootNode, TEMPLATE_NODE_NAME_PAYLOAD);
						if(subTemplatePayloadNode != null) {
							subTemplateRootNode = subTemplatePayloadNode;
						}
						// The entry for this name is saved and restored after the nested render; a
						// subtemplate that calls itself would otherwise leave the inner scope in
						// place for the outer call's remaining nodes.
						VisScopeParentParameter storedTemplateRootParameter = templateRootParameters.get(subTemplateName);
						
						// Parsing added the scope parameter as a child named by the qualified
						// subtemplate name, so the resolved tree must carry it under the current
						// parent.
						VisScopeParentParameter templateRootParameter = (VisScopeParentParameter)parentParam.getChildParameter(subTemplateName);
						// Registering it makes it the root for scoped lookups while the
						// subtemplate's nodes are rendered.
						templateRootParameters.put(subTemplateName, templateRootParameter);
						
						if(templateRootParameter != null && VisParentParameter.class.isInstance(templateRootParameter)) {
							resolvedContent += resolveTemplateNodeList(subTemplateRootNode, templateRootParameter, rootParameter, subTemplateChildHandle,
							templateRootParameters, subTemplateReferencedParameters);
							templateRootParameters.put(subTemplateName, storedTemplateRootParameter);
						} else {
							throw new VisCoachTemplateResolutionException("Parameter " + parentParam.getName() + " calls template " + subTemplateName + " but contains no reference to it", _id);
						}
					} else {
						throw new VisCoachTemplateResolutionException("Invalid subTemplate reference " + subTemplateName, _id);
					}
				} else {
					throw new VisCoachTemplateResolutionException("Invalid ELEMENT_NODE with name: " + templateChildNode.getNodeName(), _id);
				}
			} else if(templateChildNode.getNodeType() == Node.TEXT_NODE) {
				resolvedContent += templateChildNode.getTextContent();
			}
		}
		
		return resolvedContent;
	}
	
	/**
	 * Builds the map a subtemplate sees for its withParam arguments. Every element child must be
	 * withParam; each is found like a param (scope, then the caller's own references), created
	 * from its type attribute when missing, or else parsing fails. The key is the as attribute
	 * when given, so a withParam with name="series" and as="data" exposes the caller's series as
	 * data inside the subtemplate.
	 */
	private Map<String, VisParameter> getReferencedTemplateParameters(Node subTemplateNode, VisParentParameter parentParam, VisParentParameter rootParameter,
			VisScopeParentParameter templateRootParameter, Map<String, VisParameter> templateReferencedParameters) throws VisCoachException {
		
		Map<String, VisParameter> templateCallerReferences = new HashMap<String, VisParameter>();
		
		for(Node withParamChildNode = subTemplateNode.getFirstChild(); null != withParamChildNode; withParamChildNode = withParamChildNode.getNextSibling()) {
			
			if(withParamChildNode.getNodeType() == Node.ELEMENT_NODE) {
				if(!withParamChildNode.getNodeName().equals(TEMPLATE_NODE_NAME_WITH_PARAM)) {
					throw new VisCoachTemplateParsingException("CallTemplate node contains invalid Element: " + withParamChildNode.getNodeName(), _id);
				}
				
				String paramName = xmlHelper.getAttribute(withParamChildNode, TEMPLATE_NODE_PROPERTY_NAME);
				String scope = xmlHelper.getAttribute(withParamChildNode, TEMPLATE_NODE_PROPERTY_SCOPE);
				
				VisParameter referencedParam = getParameterFromScope(scope, paramName, parentParam, rootParameter, templateRootParameter);
				if(referencedParam == null) {
					referencedParam = getReferencedParameterFromScope(scope, paramName, parentParam, templateRootParameter, templateReferencedParameters);
				}
				if(referencedParam == null) {
					Map<String, String> paramNodeAttributes = xmlHelper.getAttributesFromNode(withParamChildNode);
					String type = paramNodeAttributes.get(TEMPLATE_NODE_PROPERTY_TYPE);
					if(type != null) {
						referencedParam = _parameterFactory.createParameter(type, paramName, paramNodeAttributes);
						// A null orphan list means a withParam parameter whose scope path is
						// missing is not queued for retry.
						addParameterToScope(scope, parentParam, referencedParam, null, templateRootParameter);
					} else {
						throw new VisCoachTemplateParsingException("CallTemplate references invalid parameter: " + paramName + (scope != null? " at scope " + scope : ""), _id);
					}
				}
				
				String as = xmlHelper.getAttribute(withParamChildNode, TEMPLATE_NODE_PROPERTY_AS);
				if(as != null) {
					paramName = as;
				}
				templateCallerReferences.put(paramName, referencedParam);
			}
		}
		
		return templateCallerReferences;
	}
	
	/**
	 * The encoding attribute selects escaping: xmlEncoded goes through xmlHelper.encode, JSON
	 * through JsonHelper.encodeString, and any other or missing value returns the raw string.
	 */
	private String resolveValueParameter(Node templateNode, VisValueParameter param) {
		String textEncoding = xmlHelper.getAttribute(templateNode, TEMPLATE_NODE_PROPERTY_ENCODING);
		if(TEMPLATE_NODE_PROPERTY_ENCODING_XML.equals(textEncoding)) {
			return xmlHelper.encode(param.valueToString());
		} else if (TEMPLATE_NODE_PROPERTY_ENCODING_JSON.equals(textEncoding)) {
			return JsonHelper.encodeString(param.valueToString());
		}
		return param.valueToString();
	}
	
	/**
	 * Renders one parameter against its param element by dispatching on the parameter's class;
	 * only the first matching branch runs, so the parent branch applies to parameters that are not
	 * value, variable or loop parameters. A parameter of no handled kind renders as an empty
	 * string.
	 */
	private String resolveTemplateParameter(Node templateNode, VisParameter param, VisParentParameter rootParameter, 
			SubTemplateHandle currentTemplate, Map<String, VisScopeParentParameter> templateRootParameters,
			Map<String, VisParameter> templateReferencedParameters) throws VisCoachTemplateResolutionException {
		
		String resolvedContent = "";
		
		if(param != null) {
			
			// If parameter is value parameter return the value converted to a string
			if(VisValueParameter.class.isInstance(param)) {
				
				resolvedContent += resolveValueParameter(templateNode, (VisValueParameter)param);
				
			} else if (VisVariableParameter.class.isInstance(param)) {
				
				if(VisMultiVariableParameter.class.isInstance(param)) {
					throw new VisCoachTemplateResolutionException("MultiVariation parameters cannot be resolved by the template resolver, parameter: "
							+ param.getName(), _id);
				}
				
				// The chosen variation is rendered by each nested param element whose name list
				// includes the variation's name; if none does, the variable renders as empty.
				VisParameter optionParam = ((VisVariableParameter)param).getCurrentVariation();
				
				for(Node currentOptionNode = templateNode.getFirstChild(); null != currentOptionNode; currentOptionNode = currentOptionNode.getNextSibling()) {
					if(currentOptionNode.getNodeName().equals(TEMPLATE_NODE_NAME_PARAMETER) && containsName(currentOptionNode, optionParam.getName())) {
						resolvedContent += resolveTemplateParameter(currentOptionNode, optionParam, rootParameter, currentTemplate, templateRootParameters, templateReferencedParameters);
					}
				}
			} else if (VisLoopParameter.class.isInstance(param)) {

				// Loop attributes: delimeter placed between iterations, skipEmpty, indexes and
				// reversed.
				String delimeter = xmlHelper.getAttribute(templateNode, TEMPLATE_NODE_PROPERTY_DELIMETER);
				
				boolean skipEmpty = "true".equals(xmlHelper.getAttribute(templateNode, TEMPLATE_NODE_PROPERTY_SKIP_EMPTY));
				boolean first = true;
				
				VisLoopParameter loopParam = (VisLoopParameter)param;
				if(loopParam.hasChildren()) {
					
					String indexes = xmlHelper.getAttribute(templateNode, TEMPLATE_NODE_PROPERTY_INDEXES);
					int indexList[];
					if(indexes != null) {
						// IndexListParser turns the indexes attribute into child positions, given
						// the child count.
						indexList = new IndexListParser(indexes, loopParam.getNumChildren()).getIndexList();
					} else {
						// Without indexes each child is visited in order, e.g. three children give
						// [0, 1, 2].
						indexList = new int[loopParam.getNumChildren()];
						for (int i=0; i<indexList.length; i++) {
							indexList[i] = i;
						}
					}
					
					boolean reversed = "true".equals(xmlHelper.getAttribute(templateNode, TEMPLATE_NODE_PROPERTY_REVERSED));
					
					// Reversal applies after index selection, so [0, 1, 2] becomes [2, 1, 0].
					if (reversed) {
						int[] reversedList = new int[indexList.length];
						for (int i=0; i<indexList.length; i++) {
							reversedList[i] = indexList[indexList.length-1-i];
						}
						indexList = reversedList;
					}
					
					for(int i=0; i<indexList.length; i++) {
						// Each iteration renders the chosen child against the loop's own element,
						// so the loop element's content acts as the body repeated per child.
						String iterationContent = resolveTemplateParameter(templateNode, loopParam.getParameters().get(indexList[i]), rootParameter,
								currentTemplate, templateRootParameters, templateReferencedParameters);
						// With skipEmpty off, each iteration after the first is preceded by the
						// delimiter; with it on, blank iterations neither receive a delimiter nor
						// count as the first one.
						if(!skipEmpty || !iterationContent.trim().isEmpty()) {
							if(!first) {
								if(delimeter != null) {
									resolvedContent += delimeter;
								}
							} else {
								first = false;
							}
						}
						resolvedContent += iterationContent;
					}
				}
				
			} else if (VisParentParameter.class.isInstance(param)) {
				// Conditional parent parameters render only when isValid reports true; other
				// parents always render their nested nodes with themselves as the new parent.
				if(!IConditionalParameter.class.isInstance(param) || ((IConditionalParameter)param).isValid()) {
					resolvedContent += resolveTemplateNodeList(templateNode, (VisParentParameter)param, rootParameter, currentTemplate, templateRootParameters, templateReferencedParameters);
				}
			}
		}
		
		return resolvedContent;
	}
	
	/**
	 * Walks a dotted scope from rootParam, e.g. "root.axes.x" resets to the root, takes child
	 * axes, then its child x. A missing segment, or one naming a non-parent parameter, ends the
	 * walk with null. A null scope means the current parent.
	 */
	private VisParentParameter getParentParameterFromScope(String scope, VisParentParameter parentParam, VisParentParameter rootParam) {
		if(scope != null) {
			StringTokenizer scopeTokenizer = new StringTokenizer(scope, ".", false);
			
			VisParentParameter currentParentParameter = rootParam;
			while(scopeTokenizer.hasMoreElements() && currentParentParameter != null) {
				
				String token = scopeTokenizer.nextToken();
				
				if(ROOT_SCOPE.equals(token)) {
					currentParentParameter = rootParam;
				} else {					
					VisParameter nextParameter = currentParentParameter.getChildParameter(token);
					currentParentParameter = null;
					
					if(VisParentParameter.class.isInstance(nextParameter)) {
						currentParentParameter = (VisParentParameter)nextParameter;
					}
				}
			}
			
			return currentParentParameter;
		} else {
			return parentParam;
		}
	}
	
	private void addParameterToScope(String scope, VisParentParameter parentParam, VisParameter param, 
			List<VisParameterScopeRecord> orphanedParameters, VisScopeParentParameter templateRootParameter) {
		
		// Inside a subtemplate, scopes are rooted at its scope parameter rather than at the
		// template's root.
		VisParentParameter rootParam = templateRootParameter != null? templateRootParameter : this._rootParameter;
		
		VisParentParameter parentParameter = getParentParameterFromScope(scope, parentParam, rootParam);
		
		if(parentParameter != null) {
			parentParameter.addChildParameter(param);
		} else if (orphanedParameters != null) {
			orphanedParameters.add(new VisParameterScopeRecord(param, scope));
		}
	}
	
	/**
	 * Finds a parameter through the withParam map of the active subtemplate; outside a
	 * subtemplate, or without references, it returns null. Scope "root" looks the name up in the
	 * map directly, a scope naming a reference looks the name up among that reference's children,
	 * and with no scope the map is used only when the current parent is the subtemplate's own
	 * scope parameter.
	 */
	private VisParameter getReferencedParameterFromScope(String scope, String name, VisParentParameter parentParam,
			VisScopeParentParameter templateRootParameter, Map<String, VisParameter> templateReferencedParameters)  {
		
		VisParameter referencedParameter = null;
		
		if(templateRootParameter != null && templateReferencedParameters != null) {
			if(scope != null) {
				if(scope.equals(ROOT_SCOPE)) {
					referencedParameter = templateReferencedParameters.get(name);
				} else {
					
					String referencedName = scope;
					int sepPos = scope.indexOf('.');
					
					if(sepPos != -1) {
						referencedName = scope.substring(0, sepPos);
					}
					
					VisParameter referencedScopeParameter = templateReferencedParameters.get(referencedName);
					
					if(referencedScopeParameter != null && sepPos != -1) {
						String remainingScope = scope.substring(sepPos + 1);
						if(VisParentParameter.class.isInstance(referencedScopeParameter)) {
							referencedScopeParameter = getParameterFromRoot(remainingScope, name, (VisParentParameter)referencedScopeParameter, templateRootParameter);
						} 
					}
					
					if(referencedScopeParameter != null && VisParentParameter.class.isInstance(referencedScopeParameter)) {
						referencedParameter = ((VisParentParameter)referencedScopeParameter).getChildParameter(name); 
					}
				}
			} else {
				// If no scope, and parent is the template root, then lookup referenced parameter
				if(parentParam == templateRootParameter) {
					referencedParameter = templateReferencedParameters.get(name);
				}
			}
		}
		
		return referencedParameter;
	}
	
	/**
	 * Uses the subtemplate scope parameter as root when one is active, else the given root.
	 */
	private VisParameter getParameterFromScope(String scope, String name, VisParentParameter parentParam, VisParentParameter templateRoot,
			VisScopeParentParameter templateRootParameter) {
		VisParentParameter rootParam = templateRootParameter != null? templateRootParameter : templateRoot;
		return getParameterFromRoot(scope, name, parentParam, rootParam);
	}
	
	private VisParameter getParameterFromRoot(String scope, String name, VisParentParameter parentParam, VisParentParameter rootParam) {
		VisParentParameter parentParameter = getParentParameterFromScope(scope, parentParam, rootParam);
		
		if(parentParameter != null) {
			return parentParameter.getChildParameter(name);
		}
		
		return null;
	}
	
	/**
	 * Retries orphans in passes against rootParam, the parent given to parseParameters. One pass
	 * can attach parameters that later orphans need as parents: with B named y in scope "x" and A
	 * in scope "x.y", the first pass attaches B and the second attaches A. Passes stop when none
	 * remain or a pass attaches nothing; the rest stay out of the tree.
	 */
	private void addAllOrphanedParameters(List<VisParameterScopeRecord> orphanedParameters, VisParentParameter rootParam) {
		
		boolean processedSome = true;
		
		while(!orphanedParameters.isEmpty() && processedSome) {
			processedSome = false;
			
			List<VisParameterScopeRecord> remainingOrphanedParameters = new ArrayList<VisParameterScopeRecord>();
			
			for(VisParameterScopeRecord paramScopeRec : orphanedParameters) {
				VisParentParameter parentParameter = getParentParameterFromScope(paramScopeRec.scope, null, rootParam);
				
				if(parentParameter != null) {
					parentParameter.addChildParameter(paramScopeRec.parameter);
					processedSome = true;
				} else {
					remainingOrphanedParameters.add(paramScopeRec);
				}
			}
			orphanedParameters = remainingOrphanedParameters;
		}
	}
	
	/**
	 * Splits a comma-separated attribute; StringTokenizer drops empty pieces, so "a,,b" yields [a,
	 * b]. A missing attribute gives null rather than an empty list.
	 */
	private List<String> getPropertyListFromNodeAttribute(Node node, String attribute) {
		List<String> props;
		String propString = xmlHelper.getAttribute(node, attribute);
		if(propString != null) {
			StringTokenizer nameTokenizer = new StringTokenizer(propString, ",", false);
			props = new ArrayList<String>();
			while(nameTokenizer.hasMoreElements()) {
				props.add(nameTokenizer.nextToken());
			}
			return props;
		}
		return null;
	}
	
	/**
	 * Exact, case-sensitive match against the node's comma-separated name list.
	 */
	private boolean containsName(Node node, String name) {
		boolean containsName = false;
		List<String> names = getPropertyListFromNodeAttribute(node, TEMPLATE_NODE_PROPERTY_NAME);
		for(String currentName : names) {
			if(currentName.equals(name)) {
				containsName = true;
				break;
			}
		}
		return containsName;
	}
	
	@Override
	public String toString() {
		return this._id;
	}
	
	private Node getTemplateRoot() {
		return this._ntemplateRoot;
	}
	
	/**
	 * Qualifies a bare name with the template currently being processed: "axis" at the top level
	 * of "chart.xml" becomes "chart:axis", and inside a subtemplate of template "other" becomes
	 * "other:axis". Names already holding a colon pass through unchanged.
	 */
	private String getFullSubTemplateName(String name, SubTemplateHandle currentTemplate) {
		if(name.indexOf(':') == -1) {

			if(currentTemplate == null) {
				return getThisTemplateId() + ':' + name;
			} else {
				return currentTemplate.templateId + ':' + name;
			}
		}
		return name;
	}
	
	/**
	 * Splits a qualified name at the first colon. A name owned by another template is fetched from
	 * the service as prefix plus ".xml", and that template answers with its own handle, whose
	 * templateId then qualifies names used inside it. Service errors and unknown templates yield
	 * null, which callers report as an invalid subtemplate.
	 */
	private SubTemplateHandle getSubTemplate(String name) {
		
		int indexOfSeparator = name.indexOf(':');
		String templateName = name.substring(0, indexOfSeparator);
		String subTemplateName = name.substring(indexOfSeparator + 1);
		
		if(!templateName.equals(getThisTemplateId())) {
			VisTemplate referencedTemplate = null;
			String templateId = templateName + ".xml";
			
			if(this._templateService.containsTemplate(templateId)) {
				try {
					referencedTemplate = this._templateService.getTemplateById(templateName + ".xml");
				} catch(VisCoachTemplateServiceException vctse) {
					vctse.printStackTrace();
				}
			}
			
			if(referencedTemplate != null) {
				return referencedTemplate.getSubTemplate(name);
			} else {
				return null;
			}
		} else {
			return this._subTemplates.get(subTemplateName);
		}
	}
	
	/**
	 * E.g. "chart.xml" gives "chart".
	 */
	private String getThisTemplateId() {
		return this._id.substring(0, this._id.length() - 4);
	}
	
	/**
	 * Each element child of the subtemplates element becomes a handle keyed by its name attribute;
	 * a repeated name throws, so each key maps to one node.
	 */
	private Map<String, SubTemplateHandle> loadSubTemplates() throws VisCoachTemplateParsingException {
		Map<String, SubTemplateHandle> subTemplates = new HashMap<String, SubTemplateHandle>();
		Node subTemplatesNode = xmlHelper.resolveNodeXpath(getTemplateRoot(), TEMPLATE_NODE_NAME_SUB_TEMPLATES);
		
		if(subTemplatesNode != null) {
			for(Node subtemplateChildNode = subTemplatesNode.getFirstChild(); null != subtemplateChildNode; subtemplateChildNode = subtemplateChildNode.getNextSibling()) {
				if(subtemplateChildNode.getNodeType() == Node.ELEMENT_NODE) {
					String subTemplateName = xmlHelper.getAttribute(subtemplateChildNode, TEMPLATE_NODE_PROPERTY_NAME);
					if(!subTemplates.containsKey(subTemplateName)) {
						subTemplates.put(subTemplateName, new SubTemplateHandle(getThisTemplateId(), subTemplateName, subtemplateChildNode));
					} else {
						throw new VisCoachTemplateParsingException("Multiple SubTemplates with name " + subTemplateName, _id);
					}
				}
			}
		}
		
		return subTemplates;
	}
	
	/**
	 * Location of a subtemplate: owning template prefix, unqualified name and its XML node.
	 */
	private class SubTemplateHandle {
		private String templateId;
		private String subTemplateName;
		public Node subTemplateRoot;
		
		public SubTemplateHandle(String templateId, String subTemplateName, Node subTemplateRoot) {
			this.templateId = templateId;
			this.subTemplateName = subTemplateName;
			this.subTemplateRoot = subTemplateRoot;
		}
		
		/**
		 * Qualified name in the same "template:name" form that getFullSubTemplateName produces; it
		 * keys the scope registry and names the scope parameter added to the tree.
		 */
		public String getName() {
			return this.templateId + ":" + this.subTemplateName;
		}
	}
	
	/**
	 * Lazily built state written inside completeParsing; volatile so a thread that reads
	 * _parsingComplete as true also sees the finished root and resolvable flag.
	 */
	private volatile boolean _parsingComplete = false;
	private volatile VisParentParameter _rootParameter = null;
	private volatile boolean _isResolvable = false;
	
	
}
