/*
 * Renders an XML template into text by walking its parsed node tree against an already resolved
 * parameter tree. The constructor finds the template namespace prefix, checks that the version is
 * 1 and indexes the subtemplates declared under a subtemplates element. resolveTemplate then
 * recurses through resolveTemplateNodeList, which copies plain elements, text and CDATA into one
 * shared StringBuilder. It hands template-namespace tags (valueof, if, ifexists, switch, scope,
 * loop, callSubTemplate) to helpers that pick a parameter as the new parent scope and recurse
 * back. Subtemplates come from the template repository, which is given a factory that builds a new
 * Template for the referenced id, and a per-pass map records which subtemplate parameter is active
 * for each subtemplate name.
 */
package com.ibm.aurora.rare.core.template;

import com.ibm.aurora.rare.IClassificationStreamer;
import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.classification.ITemplateRepository;
import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.exception.ParameterResolutionException;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.core.exception.TemplateParsingException;
import com.ibm.aurora.rare.core.exception.TemplateResolutionException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.parameter.ConditionalParentParameter;
import com.ibm.aurora.rare.core.parameter.DependentParameter;
import com.ibm.aurora.rare.core.parameter.LoopParameter;
import com.ibm.aurora.rare.core.parameter.MultiVariableParameter;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.ParentParameter;
import com.ibm.aurora.rare.core.parameter.ScopeParentParameter;
import com.ibm.aurora.rare.core.parameter.SubTemplateParameter;
import com.ibm.aurora.rare.core.parameter.VariableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IConditionalParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IResolvableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IScopeParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IValueParameter;
import com.ibm.aurora.rare.core.parameter.parameterFactory.ParameterFactory;
import com.ibm.aurora.rare.core.parameterparser.ParameterParsingHelper;
import com.ibm.aurora.rare.core.utils.JsonHelper;
import com.ibm.aurora.rare.core.utils.Pair;
import com.ibm.aurora.rare.core.utils.XMLHelperD4J;
import com.ibm.aurora.rare.logging.LoggingManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * This class is used to hold and operate on a template. It contains a template from the aurora repository, parses out the tags
 * and associated parameter. Using the ITemplate interface a user, can access variation parameters.
 *
 */
public class Template implements ITemplate {

    /**
     * The name/id of this template
     */
    private final String mId;
    /**
     * The parsed root template node
     */
    private final ParsedNode mParsedTemplateRoot;
    /**
     * Factory used to build parameters
     */
    private final ParameterFactory mParameterFactory;
    /**
     * Provides SubTemplate functionality
     */
    private final ITemplateRepository mTemplateRepository;
    /**
     * Used to create the Variation source
     */
    private final IClassificationStreamer mClassificationStreamer;
    /**
     * Version of this template
     */
    private final String mTemplateVersion;
    /**
     * Map of sub templates
     */
    private final Map<String, SubTemplateHandle> mSubTemplates;

    /**
     * Logging manager
     */
    private final LoggingManager mLoggingManager;

    /**
     * When true, text nodes whose trimmed content is empty are left out of the output, while other
     * text is copied unchanged. The same flag is passed to every Template the subtemplate factory
     * builds.
     */
    private final boolean mSupressWhiteSpaceContent;

    /**
     * Creates a new template:
     *
     * @param id Since the template definition may come from a template stream, it too must be identified.
     * @param templateRoot a parsed template.
     * @param parameterFactory  a factory that converts the xml definition from a template into parameters
     * @param templateRepository a supply of templates
     * @param classificationStreamer a supply of Variation sources which can include custom user data
     * @throws RAREException if the template version is unsupported or its subtemplates are invalid
     */
    public Template(final String id, final Element templateRoot, final ParameterFactory parameterFactory, final ITemplateRepository templateRepository,
            final IClassificationStreamer classificationStreamer, final LoggingManager loggingManager, boolean suppressWhiteSpaceContent) throws RAREException {
        // mId and mLoggingManager are set first because verifyVersion and loadSubTemplates put mId
        // into their messages and log through the manager, and each SubTemplateHandle is built
        // with mId.
        mId = id;
        mLoggingManager = loggingManager;
        // The prefix bound to the template namespace decides which elements ParsedNode reports as
        // template tags. A root that declares only the classification namespace uses that prefix
        // instead, and if neither is declared the prefix stays null and is passed to ParsedNode as
        // it is.
        String templateNamespacePrefix = XMLHelperD4J.lookupPrefix("http://developer.cognos.com/rare/xmlns/template/", templateRoot);
        if (templateNamespacePrefix == null) {
            templateNamespacePrefix = XMLHelperD4J.lookupPrefix("http://developer.cognos.com/rare/xmlns/classification/", templateRoot);
        }
        mParsedTemplateRoot = new ParsedNode(templateNamespacePrefix, templateRoot);
        mParameterFactory = parameterFactory;
        mTemplateRepository = templateRepository;
        mClassificationStreamer = classificationStreamer;
        // The version is read from the raw element and checked before any subtemplate is loaded,
        // so an unsupported template fails construction early.
        mTemplateVersion = getVersion(templateRoot);
        verifyVersion();
        // Needs mParsedTemplateRoot, mId and mTemplateVersion already set. loadSubTemplates runs
        // the version check again and throws on duplicate subtemplate names, which aborts
        // construction.
        mSubTemplates = loadSubTemplates(mParsedTemplateRoot);
        mSupressWhiteSpaceContent = suppressWhiteSpaceContent;
    }

    public String getId() {
        return mId;
    }
    /**
     * Reports the same flag that resolveTemplateNodeList tests for each text node.
     */
    public boolean suppressWhiteSpaceContent() {
        return mSupressWhiteSpaceContent;
    }

    /**
     * Each call renders into a new StringBuilder, so separate calls share no output, and the
     * builder itself is returned rather than a String.
     */
    @Override
    public StringBuilder resolveTemplate(IVariationsInitializationHandle handle, ScopeParentParameter resolvedParameterTree) throws RAREException {
        StringBuilder stringBuilder = new StringBuilder();
        resolveTemplateNode(stringBuilder, handle, resolvedParameterTree, mParsedTemplateRoot);
        return stringBuilder;
    }

    /**
     * Recursive method that resolves all the tags from the template within the context of <code>parentParam</code>. If any new
     * parent parameters (tags) are encountered then the node is recursively resolved using the new scope.
     *
     * @param stringBuilder
     * @param handle
     * @param resolvedParameterTree
     * @param parsedNode
     * @throws RAREException
     */
    private void resolveTemplateNode(StringBuilder stringBuilder,
            IVariationsInitializationHandle handle,
            ScopeParentParameter resolvedParameterTree,
            ParsedNode parsedNode) throws RAREException {

        // Each top-level resolution starts with an empty map of active subtemplate root
        // parameters. All nested callSubTemplate tags reached in this pass then share and update
        // that one map.
        resolveTemplateNodeChildren(stringBuilder,
                handle,
                resolvedParameterTree,
                parsedNode,
                new HashMap<String, SubTemplateParameter>(),
                null);
    }

    /**
     * Recursive method that resolves all the tags from the template within the context of <code>parentParam</code>. If any new
     * parent parameters (tags) are encountered then the node is recursively resolved using the new scope.
     *
     * @param stringBuilder
     * @param handle
     * @param resolvedParameterTree
     * @param parsedNode
     * @param templateRootParameters
     * @param templateReferencedParameters
     * @throws RAREException
     */
    private void resolveTemplateNodeChildren(StringBuilder stringBuilder,
            IVariationsInitializationHandle handle,
            ScopeParentParameter resolvedParameterTree,
            ParsedNode parsedNode,
            Map<String, SubTemplateParameter> templateRootParameters,
            Map<String, Parameter> templateReferencedParameters) throws RAREException {

        // At the top level the resolved tree is both the current parent and the root, and no
        // subtemplate is active (null handle). The starting input scope is the tree's own scope.
        // When reached from resolveTemplateNode, templateReferencedParameters is null;
        // callSubTemplate supplies a real map for a subtemplate body.
        resolveTemplateNodeList(stringBuilder,
                handle,
                parsedNode,
                resolvedParameterTree,
                resolvedParameterTree,
                null,
                templateRootParameters,
                templateReferencedParameters,
                resolvedParameterTree.getScope());
    }

    /**
     * Core recursive walk that visits the children of parsedNode in document order and appends
     * their output to the shared builder. parentParam is the scope where parameter names are
     * looked up, and rootParameter stays the top of the resolved tree. currentTemplate is the
     * subtemplate being rendered, or null in the main template. currentScope is the input scope
     * handed to parameters resolved on the fly. Each helper that changes scope calls back into
     * this method with a new parentParam.
     */
    private void resolveTemplateNodeList(StringBuilder stringBuilder,
            IVariationsInitializationHandle handle,
            ParsedNode parsedNode,
            ParentParameter parentParam,
            ParentParameter rootParameter,
            SubTemplateHandle currentTemplate,
            Map<String, SubTemplateParameter> templateRootParameters,
            Map<String, Parameter> templateReferencedParameters,
            InputScopeObject currentScope) throws RAREException {

        for (ParsedNode templateChildNode : parsedNode.getChildNodes()) {
            // Elements outside the template namespace are copied through, while template-namespace
            // elements are interpreted as tags.
            if (templateChildNode.getNodeType() == Element.ELEMENT_NODE) {
                if (templateChildNode.inTemplateNamespace()) {
                    String localNodeName = templateChildNode.getNodeName();
                    // callSubTemplate names a subtemplate rather than a parameter, so it is
                    // handled before any parameter lookup.
                    if (localNodeName.equals("callSubTemplate")) {
                        resolveCallSubTemplateTag(stringBuilder,
                                handle,
                                templateChildNode,
                                parentParam,
                                rootParameter,
                                currentTemplate,
                                templateRootParameters,
                                templateReferencedParameters,
                                currentScope);
                    } else {
                        // ifexists skips the lookup because its parameter may be missing, and
                        // extractParameterFromTemplateNode throws when nothing is found. Every
                        // other tag therefore gets a non-null parameter here or stops the render.
                        Parameter param = localNodeName.equals("ifexists") ? null : extractParameterFromTemplateNode(handle,
                                templateChildNode,
                                parentParam,
                                rootParameter,
                                currentTemplate,
                                templateRootParameters,
                                templateReferencedParameters,
                                currentScope);

                        // Dependencies are wired up only inside a subtemplate, where their names
                        // must be looked up through the subtemplate's root parameter and the
                        // parameters its caller passed in.
                        if (currentTemplate != null && DependentParameter.class.isInstance(param)) {
                            if (((DependentParameter)param).isDependent()) {
                                resolveSubTemplateDependentParameters(handle,
                                        (DependentParameter) param,
                                        parentParam,
                                        rootParameter,
                                        currentTemplate,
                                        templateRootParameters,
                                        templateReferencedParameters,
                                        currentScope);
                            }
                        }

                        // A scope-carrying parameter supplies the input scope for the if, switch,
                        // scope and loop branches below. valueof and ifexists keep the enclosing
                        // scope.
                        InputScopeObject subScope = currentScope;
                        if (IScopeParameter.class.isInstance(param)) {
                            subScope = ((IScopeParameter)param).getScope();
                        }
                        if (localNodeName.equals("valueof")) {
                            if (IValueParameter.class.isInstance(param)) {
                                resolveValueParameter(stringBuilder, templateChildNode, (IValueParameter) param);
                            } else {
                                // param is non-null here because extractParameterFromTemplateNode
                                // throws instead of returning null.
                                TemplateResolutionException exception = new TemplateResolutionException("valueof tag references a parameter ( " + param.getName() + " ) that is not a ValueParameter. ", mId);
                                if (mLoggingManager.canLog()) {
                                    mLoggingManager.getLogger().error("valueof tag references parameter " + param.getName() + " which is not a value parameter", exception);
                                }
                                throw exception;
                            }
                        } else if (localNodeName.equals("if")) {
                            // A LoopParameter is accepted as a condition too, and
                            // resolveIfStatement treats it as true when it has children.
                            if (IConditionalParameter.class.isInstance(param) || LoopParameter.class.isInstance(param)) {
                                List<ParsedNode> containedNodes = templateChildNode.getChildNodes();
                                int idx = 0;
                                int numNodes = containedNodes.size();
                                // Finds the first element child and skips text between tags. With
                                // no children, childNode is the if node itself. If every child is
                                // text, the last text node is kept. In both cases the name is not
                                // then, so the whole body is treated as the then branch.
                                ParsedNode childNode = numNodes > 0 ? containedNodes.get(idx++) : templateChildNode;
                                while (idx < numNodes && childNode.getNodeType() != Element.ELEMENT_NODE)
                                    childNode = containedNodes.get(idx++);
                                String childNodeName = childNode.getNodeName();
                                // Explicit form, in which every element child must be then or
                                // else. Example: an if holding a then with A and an else with B,
                                // under an invalid condition, skips the then (reversed false) and
                                // emits B (reversed true). Several then or else children are each
                                // evaluated in order.
                                if ("then".equals(childNodeName)) {
                                    for (ParsedNode containedChildNode : containedNodes) {
                                        if (containedChildNode.getNodeType() == Element.ELEMENT_NODE) {
                                            if ("then".equals(containedChildNode.getNodeName())) {
                                                resolveIfStatement(stringBuilder, handle, containedChildNode, param, parentParam, rootParameter, currentTemplate, templateRootParameters, templateReferencedParameters, subScope, false);
                                            } else if ("else".equals(containedChildNode.getNodeName())) {
                                                resolveIfStatement(stringBuilder, handle, containedChildNode, param, parentParam, rootParameter, currentTemplate, templateRootParameters, templateReferencedParameters, subScope, true);
                                            } else {
                                                TemplateResolutionException exception = new TemplateResolutionException("if statement with first child (then) contains invalid child node (only then or else allowed)", mId);
                                                if (mLoggingManager.canLog()) {
                                                    mLoggingManager.getLogger().error("if tag has a non recognized child tag " + containedChildNode.getNodeName(), exception);
                                                }
                                                throw exception;
                                            }
                                        }
                                    }
                                } else {
                                    // Short form, in which the body of the if tag is itself the
                                    // then branch and there is no else.
                                    resolveIfStatement(stringBuilder, handle, templateChildNode, param, parentParam, rootParameter, currentTemplate, templateRootParameters, templateReferencedParameters, subScope, false);
                                }
                            } else {
                                TemplateResolutionException exception = new TemplateResolutionException("if tag references a parameter ( " + param.getName() + " ) that is not a ConditionalParameter. ", mId);
                                if (mLoggingManager.canLog()) {
                                    mLoggingManager.getLogger().error("if tag references parameter " + param.getName() + " which is not a conditional parameter", exception);
                                }
                                throw exception;
                            }
                        } else if (localNodeName.equals("ifexists")) {

                            // Uses the same lookup arguments as other tags but never builds a
                            // parameter inline. Only when a parameter is found are the children
                            // rendered, in the unchanged parent and input scope.
                            Pair<String, Parameter> nameParamPair = ParameterParsingHelper.findParameter(templateChildNode,
                                    null,
                                    parentParam,
                                    rootParameter,
                                    ParameterParsingHelper.getRootParameterFromTemplateHandle(currentTemplate, templateRootParameters),
                                    templateReferencedParameters,
                                    mParameterFactory);

                            if (nameParamPair.getSecond() != null) {
                                resolveTemplateNodeList(stringBuilder,
                                        handle,
                                        templateChildNode,
                                        parentParam,
                                        rootParameter,
                                        currentTemplate,
                                        templateRootParameters,
                                        templateReferencedParameters,
                                        currentScope);
                            }

                        } else if (localNodeName.equals("switch")) {
                            // switch needs a VariableParameter because the case is chosen by the
                            // name of its current variation.
                            if (VariableParameter.class.isInstance(param)) {
                                resolveVariableSwitchStatement(stringBuilder, handle, templateChildNode, (VariableParameter) param, rootParameter, currentTemplate, templateRootParameters, templateReferencedParameters, subScope);
                            } else {
                                TemplateResolutionException exception = new TemplateResolutionException("switch tag references a parameter ( " + param.getName() + " ) that is not a VariableParameter. ", mId);
                                if (mLoggingManager.canLog()) {
                                    mLoggingManager.getLogger().error("switch tag references parameter " + param.getName() + " which is not a variable parameter", exception);
                                }
                                throw exception;
                            }
                        } else if (localNodeName.equals("scope")) {
                            // Any parameter is accepted at this point. resolveScopeStatement
                            // decides whether it can serve as a parent and throws if it cannot.
                            resolveScopeStatement(stringBuilder, handle, templateChildNode, param, rootParameter, currentTemplate, templateRootParameters, templateReferencedParameters, subScope);
                        } else if (localNodeName.equals("loop")) {
                            // A loop over a LoopParameter iterates its children. Any other scope
                            // parameter is rendered once as a scope, just as a scope tag would be.
                            if (LoopParameter.class.isInstance(param) || IScopeParameter.class.isInstance(param)) {
                                if (LoopParameter.class.isInstance(param)) {
                                    resolveLoopStatement(stringBuilder, handle, templateChildNode, (LoopParameter) param, rootParameter, currentTemplate, templateRootParameters, templateReferencedParameters, subScope);
                                } else {
                                    resolveScopeStatement(stringBuilder, handle, templateChildNode, param, rootParameter, currentTemplate, templateRootParameters, templateReferencedParameters, subScope);
                                }
                            } else {
                                TemplateResolutionException exception = new TemplateResolutionException("loop tag references a parameter ( " + param.getName() + " ) that is not a LoopParameter. ", mId);
                                if (mLoggingManager.canLog()) {
                                    mLoggingManager.getLogger().error("loop tag references parameter " + param.getName() + " which is not a loop parameter", exception);
                                }
                                throw exception;
                            }
                        } else {
                            // Any other name in the template namespace is rejected rather than
                            // copied, so a misspelled tag fails the resolution.
                            TemplateResolutionException exception = new TemplateResolutionException("Invalid ELEMENT_NODE with name: " + templateChildNode.getNodeName(), mId);
                            if (mLoggingManager.canLog()) {
                                mLoggingManager.getLogger().error("tag not recognized by template parser: " + templateChildNode.getNodeName(), exception);
                            }
                            throw exception;
                        }
                    }
                } else {
                    // Writes the open tag, then the resolved children, then the close tag, so
                    // template tags nested inside ordinary markup are still processed with the
                    // same scopes.
                    stringBuilder.append(templateChildNode.getTagToStringOpen());
                    resolveTemplateNodeList(stringBuilder, handle, templateChildNode, parentParam, rootParameter, currentTemplate, templateRootParameters, templateReferencedParameters, currentScope);
                    stringBuilder.append(templateChildNode.getTagToStringClose());
                }
            } else if (templateChildNode.getNodeType() == Element.TEXT_NODE) {
                // With suppression on, whitespace-only text such as indentation between tags is
                // dropped. Text that is not blank is kept together with its surrounding
                // whitespace.
                if (!mSupressWhiteSpaceContent || !templateChildNode.isTrimmedTextContentEmpty())
                    stringBuilder.append(templateChildNode.getTextContent());
            } else if (templateChildNode.getNodeType() == Element.CDATA_SECTION_NODE) {
                // CDATA content is wrapped again so it stays CDATA in the output. Comments and
                // other node types have no branch and produce no output.
                stringBuilder.append("<![CDATA[");
                stringBuilder.append(templateChildNode.getTextContent());
                stringBuilder.append("]]>");
            }
        }
    }

    /**
     * Replaces the parameter references with the actual resolved parameters (or null if that parameter does not exist)
     *
     * @param handle
     * @param param
     * @param parentParam
     * @param rootParameter
     * @param currentTemplate
     * @param templateRootParameters
     * @param templateReferencedParameters
     * @param currentScope
     * @throws ParameterResolutionException
     */
    private void resolveSubTemplateDependentParameters(IVariationsInitializationHandle handle,
            DependentParameter param,
            ParentParameter parentParam,
            ParentParameter rootParameter,
            SubTemplateHandle currentTemplate,
            Map<String, SubTemplateParameter> templateRootParameters,
            Map<String, Parameter> templateReferencedParameters,
            InputScopeObject currentScope) throws ParameterResolutionException {

        // Each dependency name is looked up first among resolved parameters reachable from the
        // parent, the root and the active subtemplate root. If it is not found there, the lookup
        // falls back to the parameters the caller passed into the subtemplate.
        List<String> dependentParameterNames = param.getDependentParametersNames();

        List<Parameter> dependentParameters = new ArrayList<Parameter>();

        for (String name : dependentParameterNames) {
            Parameter dependentparam = ParameterParsingHelper.getParameterFromScope(null,
                    name,
                    parentParam,
                    rootParameter,
                    ParameterParsingHelper.getRootParameterFromTemplateHandle(currentTemplate, templateRootParameters));

            if (dependentparam == null) {
                dependentparam = ParameterParsingHelper.getReferencedParameterFromScope(null,
                        name,
                        parentParam,
                        ParameterParsingHelper.getRootParameterFromTemplateHandle(currentTemplate, templateRootParameters),
                        templateReferencedParameters);
            }
            // A name found in neither place adds null, so the list keeps one entry per name, in
            // the same order as getDependentParametersNames.
            dependentParameters.add(dependentparam);
        }

        // The dependencies must be set before resolve runs against the current input scope.
        // Dependent parameters that are not resolvable just keep the list.
        param.setDependentParameters(dependentParameters);

        if (IResolvableParameter.class.isInstance(param)) {
            ((IResolvableParameter)param).resolve(handle, currentScope);
        }
    }

    private void resolveCallSubTemplateTag(StringBuilder stringBuilder, IVariationsInitializationHandle handle, ParsedNode templateNode,
            ParentParameter parentParam, ParentParameter rootParameter,
            SubTemplateHandle currentTemplate,
            Map<String, SubTemplateParameter> templateRootParameters,
            Map<String, Parameter> templateReferencedParameters,
            InputScopeObject currentScope) throws RAREException {

        // Names are resolved relative to the subtemplate being rendered when there is one, and
        // otherwise relative to this template's id, so nested calls look names up from the
        // template that contains the call.
        String subTemplateName = templateNode.getAttribute("name");

        SubTemplateHandle subTemplateChildHandle = null;
        if (currentTemplate != null) {
            subTemplateChildHandle = getSubTemplate(subTemplateName, currentTemplate);
        } else {
            subTemplateChildHandle = getSubTemplate(subTemplateName, mId);
        }

        // An unknown subtemplate name stops the render with a TemplateResolutionException.
        if (subTemplateChildHandle == null) {
            TemplateResolutionException exception = new TemplateResolutionException("Invalid subTemplate reference " + subTemplateName, mId);
            if (mLoggingManager.canLog()) {
                mLoggingManager.getLogger().error("Subtemplate reference to " + subTemplateName + "is not valid", exception);
            }
            throw exception;
        }

        // The handle's own name replaces the attribute value. It is the key used below for the
        // parameter tree and for templateRootParameters.
        subTemplateName = subTemplateChildHandle.getName();
        //Build the parameters references
        Map<String, Parameter> subTemplateReferencedParameters;

        try {
            ScopeParentParameter scopeParentParameter = ParameterParsingHelper.getRootParameterFromTemplateHandle(currentTemplate, templateRootParameters);
            // Builds the parameters this call passes into the subtemplate from the call node,
            // looked up in the caller's scopes. Any RAREException is rethrown as a
            // TemplateResolutionException carrying this template's id.
            subTemplateReferencedParameters = ParameterParsingHelper.getReferencedTemplateParameters(templateNode,
                    parentParam,
                    rootParameter,
                    scopeParentParameter,
                    templateReferencedParameters,
                    mParameterFactory,
                    mLoggingManager);
        } catch (RAREException e) {
            TemplateResolutionException exception = new TemplateResolutionException(e.getMessage(), mId, e);
            if (mLoggingManager.canLog()) {
                mLoggingManager.getLogger().error(e.getMessage(), exception);
            }
            throw exception;
        }

        ParsedNode subTemplateRootNode = subTemplateChildHandle.getRoot();
        // If the subtemplate has a payload child, only that child's contents are rendered;
        // otherwise the whole subtemplate element is.
        ParsedNode subTemplatePayloadNode = subTemplateRootNode.getChildElement("payload");

        if (subTemplatePayloadNode != null) {
            subTemplateRootNode = subTemplatePayloadNode;
        }

        // The current entry for this name is saved and replaced for the call, then put back at the
        // end. A recursive or nested call of the same subtemplate therefore sees its own root
        // parameter, and the caller's entry is restored once the call returns.
        SubTemplateParameter storedTemplateRootParameter = templateRootParameters.get(subTemplateName);
        // Under the current parent, the resolved tree must hold a SubTemplateParameter child named
        // after the subtemplate. That child becomes the parent scope for the subtemplate body.
        Parameter childParameter = parentParam.getChildParameter(subTemplateName);
        SubTemplateParameter templateRootParameter = SubTemplateParameter.class.isInstance(childParameter) ? (SubTemplateParameter) childParameter : null;
        templateRootParameters.put(subTemplateName, templateRootParameter);

        // A missing child or one of the wrong type means the parameter tree and the template
        // disagree, and this is reported as an error.
        if (templateRootParameter == null || !ParentParameter.class.isInstance(templateRootParameter)) {
            TemplateResolutionException exception = new TemplateResolutionException("Parameter " + parentParam.getName() + " calls template " + subTemplateName + " but contains no reference to it", mId);
            if (mLoggingManager.canLog()) {
                mLoggingManager.getLogger().error("Subtemplate " + subTemplateName + " referred to within the scope of parameter " + parentParam.getName() + " but does not exist in the parameter tree ", exception);
            }
            throw exception;
        }


        // Renders into the same builder with the subtemplate handle as current template and this
        // call's referenced parameters. rootParameter and the input scope carry through unchanged.
        resolveTemplateNodeList(stringBuilder, handle, subTemplateRootNode, templateRootParameter, rootParameter, subTemplateChildHandle, templateRootParameters, subTemplateReferencedParameters, currentScope);

        templateRootParameters.put(subTemplateName, storedTemplateRootParameter);
    }

    private Parameter extractParameterFromTemplateNode(IVariationsInitializationHandle handle, ParsedNode templateNode, ParentParameter parentParam, ParentParameter rootParameter,
            SubTemplateHandle currentTemplate,
            Map<String, SubTemplateParameter> templateRootParameters,
            Map<String, Parameter> templateReferencedParameters,
            InputScopeObject currentScope) throws RAREException {
        // Here the scope attribute only shapes the error messages. findParameter does the lookup
        // and returns the name it searched for together with the parameter, which may be null.
        Map<String, String> attributes = templateNode.getAttributes();

        String scope = attributes.get("scope");
        Parameter param;
        Pair<String, Parameter> nameParamPair = ParameterParsingHelper.findParameter(templateNode,
                null,
                parentParam,
                rootParameter,
                ParameterParsingHelper.getRootParameterFromTemplateHandle(currentTemplate, templateRootParameters),
                templateReferencedParameters,
                mParameterFactory);
        param = nameParamPair.getSecond();
        String name = nameParamPair.getFirst();

        // When the tree has no such parameter, the code tries to build one inline from the tag's
        // attributes. Attributes are tried in map iteration order, and the first attribute name
        // the factory accepts that yields a parameter wins. That parameter is resolved at once
        // against currentScope.
        if (param == null) {
            //Try to create an inline parameter from the node's attributes
            for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                if (mParameterFactory.canCreateParameterType(attribute.getKey())) {
                    try {
                        // A ParameterCreationException leaves param null, so the loop moves on to
                        // the next attribute. A resolution failure stops the render.
                        param = mParameterFactory.createParameter(attribute.getKey(), attribute.getValue(), attributes);
                        if (IResolvableParameter.class.isInstance(param))
                            ((IResolvableParameter)param).resolve(handle, currentScope);
                    } catch (ParameterCreationException vpce) {

                    } catch (ParameterResolutionException vpre) {
                        TemplateResolutionException exception = new TemplateResolutionException("Parameter(" + name + ") at scope (" + scope + ") was created, but cannot be resolved", mId, vpre);
                        if (mLoggingManager.canLog()) {
                            mLoggingManager.getLogger().error("Cannot resolve inline parameter " + name, exception);
                        }
                        throw exception;
                    }

                    if (param != null) {
                        break;
                    }
                }
            }
        }

        // Nothing was found or created. The message names the scope attribute when there is one,
        // and otherwise the parent parameter.
        if (param == null) {
            TemplateResolutionException exception;
            if (scope != null) {
                exception = new TemplateResolutionException("Parameter(" + name + ") at scope (" + scope + ") does not exist in the parameterTree", mId);
            } else {
                exception = new TemplateResolutionException("Parameter(" + name + ") under parent parameter(" + parentParam.getName() + "), does not exist in the parameterTree", mId);
            }
            if (mLoggingManager.canLog()) {
                mLoggingManager.getLogger().error("Parameter " + name + " does not exist" + name, exception);
            }
            throw exception;
        }

        return param;
    }

    /**
     * Used for switch cases and loop iterations. A parent parameter becomes the scope for the
     * node's children, and a value parameter replaces the node's content with its value. Any other
     * parameter produces no output.
     */
    private void resolveParentOrValueParameter(StringBuilder stringBuilder,
            IVariationsInitializationHandle handle,
            ParsedNode templateNode,
            Parameter param,
            ParentParameter rootParameter,
            SubTemplateHandle currentTemplate,
            Map<String, SubTemplateParameter> templateRootParameters,
            Map<String, Parameter> templateReferencedParameters,
            InputScopeObject currentScope) throws RAREException {
        if (ParentParameter.class.isInstance(param)) {
            resolveTemplateNodeList(stringBuilder, handle, templateNode, (ParentParameter)param, rootParameter, currentTemplate, templateRootParameters, templateReferencedParameters, currentScope);
        } else if (IValueParameter.class.isInstance(param)) {
            resolveValueParameter(stringBuilder, templateNode, (IValueParameter) param);
        }
    }

    private void resolveValueParameter(StringBuilder stringBuilder, ParsedNode templateNode, IValueParameter param) throws RAREException {
        // The encoding attribute picks the escaping: xmlEncoded passes the text through
        // XMLHelperD4J.encode, and JSON passes it through JsonHelper.encodeString. Any other
        // value, or no attribute, writes valueToString unchanged. The match is case sensitive, so
        // json is written raw.
        String textEncoding = templateNode.getAttribute("encoding");
        if ("xmlEncoded".equals(textEncoding)) {
            stringBuilder.append(XMLHelperD4J.encode(param.valueToString()));
        }
        else if ("JSON".equals(textEncoding)) {
            stringBuilder.append(JsonHelper.encodeString(param.valueToString()));
        }
        else {
            stringBuilder.append(param.valueToString());
        }
    }

    private void resolveVariableSwitchStatement(StringBuilder stringBuilder,
            IVariationsInitializationHandle handle,
            ParsedNode templateNode, VariableParameter param,
            ParentParameter rootParameter,
            SubTemplateHandle currentTemplate,
            Map<String, SubTemplateParameter> templateRootParameters,
            Map<String, Parameter> templateReferencedParameters,
            InputScopeObject currentScope) throws RAREException {
        // Multi-variable parameters are rejected before any case is examined.
        if (MultiVariableParameter.class.isInstance(param)) {
            TemplateResolutionException exception = new TemplateResolutionException("MultiVariation parameters cannot be resolved by a switch tag, parameter: " + param.getName(), mId);
            if (mLoggingManager.canLog())
                mLoggingManager.getLogger().error("Switch tag refers to a multivariable parameter " + param.getName(), exception);
            throw exception;
        } else {
            // Every case tag whose variation attribute lists the name of the current variation is
            // rendered, in document order. There is no break, so two matching cases both emit, and
            // other children produce nothing.
            Parameter variationParam = param.getCurrentVariation();
            for (ParsedNode currentOptionNode : templateNode.getChildNodes()) {
                if (currentOptionNode.inTemplateNamespace()) {
                    if (currentOptionNode.getNodeName().equals("case")) {
                        if (containsName(currentOptionNode, variationParam.getName(), "variation")) {
                            resolveParentOrValueParameter(stringBuilder, handle, currentOptionNode, variationParam, rootParameter, currentTemplate, templateRootParameters, templateReferencedParameters, currentScope);
                        }
                    }
                }
            }
        }
    }

    private void resolveIfStatement(StringBuilder stringBuilder, IVariationsInitializationHandle handle, ParsedNode templateNode, Parameter param,
            ParentParameter parentParam, ParentParameter rootParameter,
            SubTemplateHandle currentTemplate,
            Map<String, SubTemplateParameter> templateRootParameters,
            Map<String, Parameter> templateReferencedParameters,
            InputScopeObject currentScope, boolean reversed) throws RAREException {
        // A conditional parameter is true when isValid returns true, and a LoopParameter is true
        // when it has children. Any other parameter stays false.
        boolean isValid = false;
        if (IConditionalParameter.class.isInstance(param)) {
            isValid = ((IConditionalParameter)param).isValid();
        } else if (LoopParameter.class.isInstance(param)) {
            isValid = ((LoopParameter)param).hasChildren();
        }

        // Renders when the condition is true for a then branch, or false for an else branch
        // (reversed); this is an exclusive-or of isValid and reversed.
        if (isValid && !reversed || !isValid && reversed) {
            if (ParentParameter.class.isInstance(param) && IConditionalParameter.class.isInstance(param)) {
                // In an else branch a ConditionalParentParameter switches scope to its else
                // parent, so names inside the else are looked up there and not under the
                // conditional itself.
                if (ConditionalParentParameter.class.isInstance(param) && reversed) {
                    ParentParameter elseParam = ((ConditionalParentParameter)param).getElse();
                    resolveTemplateNodeList(stringBuilder, handle, templateNode, elseParam, rootParameter, currentTemplate, templateRootParameters, templateReferencedParameters, currentScope);
                } else {
                    // Otherwise the conditional parent itself is the scope for the branch's
                    // children.
                    resolveTemplateNodeList(stringBuilder, handle, templateNode, (ParentParameter)param, rootParameter, currentTemplate, templateRootParameters, templateReferencedParameters, currentScope);
                }
            } else {
                //Non-parent conditions (e.g. loop parameters) keep the enclosing parent as scope
                resolveTemplateNodeList(stringBuilder, handle, templateNode, parentParam, rootParameter, currentTemplate, templateRootParameters, templateReferencedParameters, currentScope);
            }
        }
    }

    private void resolveScopeStatement(StringBuilder stringBuilder, IVariationsInitializationHandle handle, ParsedNode templateNode, Parameter param, ParentParameter rootParameter, SubTemplateHandle currentTemplate,
            Map<String, SubTemplateParameter> templateRootParameters,
            Map<String, Parameter> templateReferencedParameters, InputScopeObject currentScope) throws RAREException {
        Parameter scopedParameter = null;

        //A loop tag used as a scope may only select a single index; otherwise nothing is emitted.
        if (templateNode.getNodeName().equals("loop")) {
            if (templateNode.getIndexListParser() != null) {
                // getIndexList is given a count of 1 here, and the tag renders only when exactly
                // one index comes back. Without an index list the check is skipped.
                int[] indexList = templateNode.getIndexListParser().getIndexList(1);
                if (indexList.length != 1)
                    return;
            }
        }

        if (LoopParameter.class.isInstance(param)) {
            LoopParameter loopParam = (LoopParameter)param;

            // An empty LoopParameter renders nothing; otherwise its first child becomes the scope.
            if (!loopParam.hasChildren())
                return;

            scopedParameter = loopParam.getParameters().get(0);
        } else {
            scopedParameter = param;
        }

        // The chosen parameter must be a parent so that names inside the tag can be looked up
        // under it. A leaf parameter is an error.
        if (ParentParameter.class.isInstance(scopedParameter)) {
            resolveTemplateNodeList(stringBuilder, handle, templateNode, (ParentParameter)scopedParameter, rootParameter, currentTemplate, templateRootParameters, templateReferencedParameters, currentScope);
        } else {
            TemplateResolutionException exception = new TemplateResolutionException("scope tag references a non parent parameter ", mId);
            if (mLoggingManager.canLog()) {
                mLoggingManager.getLogger().error("Scope tag refers to leaf parameter " + scopedParameter.getName(), exception);
            }
            throw exception;
        }
    }

    private void resolveLoopStatement(StringBuilder stringBuilder, IVariationsInitializationHandle handle, ParsedNode templateNode, LoopParameter param, ParentParameter rootParameter, SubTemplateHandle currentTemplate,
            Map<String, SubTemplateParameter> templateRootParameters,
            Map<String, Parameter> templateReferencedParameters, InputScopeObject currentScope) throws RAREException {
        // The attribute is read under the spelling delimeter. With no such attribute, iterations
        // are joined with nothing between them.
        String delimeter = templateNode.getAttribute("delimeter");
        boolean skipEmpty = "true".equals(templateNode.getAttribute("skipEmpty"));

        // An empty LoopParameter renders nothing, not even the delimiter.
        if (param.hasChildren()) {
            int[] indexList;
            // An index list on the node selects and orders children and is sized by the child
            // count. Without one, every child is used in order from 0 to n-1.
            if (templateNode.getIndexListParser() != null) {
                indexList = templateNode.getIndexListParser().getIndexList(param.getNumChildren());
            } else {
                indexList = new int[param.getNumChildren()];
                for (int i = 0; i < indexList.length; i++) {
                    indexList[i] = i;
                }
            }
            boolean reversed = "true".equals(templateNode.getAttribute("reversed"));
            boolean first = true;
            // reversed flips whichever index list was chosen; for example, indexes 0, 1, 2 become
            // 2, 1, 0.
            if (reversed) {
                int[] reversedList = new int[indexList.length];
                for (int i = 0; i < indexList.length; i++) {
                    reversedList[i] = indexList[indexList.length - 1 - i];
                }
                indexList = reversedList;
            }
            for (int i = 0; i < indexList.length; i++) {
                // Each iteration renders into its own builder first, so its output can be checked
                // before a delimiter is written.
                StringBuilder iterationContent = new StringBuilder();
                resolveParentOrValueParameter(iterationContent, handle, templateNode, param.getParameters().get(indexList[i]), rootParameter, currentTemplate, templateRootParameters, templateReferencedParameters, currentScope);
                // The delimiter goes before every kept iteration except the first. Example with
                // delimiter comma-space and skipEmpty true over iterations a, empty and c: a is
                // written, the empty one adds no delimiter, and c is preceded by the delimiter,
                // giving a, c. An iteration's content is appended whether or not it counted as
                // kept.
                if (!skipEmpty || !iterationContent.toString().trim().isEmpty()) {
                    if (!first) {
                        if (delimeter != null)
                            stringBuilder.append(delimeter);
                    } else {
                        first = false;
                    }
                }
                stringBuilder.append(iterationContent);
            }
        }
    }

    /**
     * Reads the paramType attribute as a list of names through getAttributeAsPropertyList and
     * reports whether name exactly equals one of them. An empty list gives false.
     */
    private boolean containsName(ParsedNode node, String name, String paramType) {
        boolean containsName = false;
        List<String> names = node.getAttributeAsPropertyList(paramType);
        for (String currentName : names) {
            if (currentName.equals(name)) {
                containsName = true;
                break;
            }
        }
        return containsName;
    }

    /**
     * Returns the id, the same value as getId.
     */
    @Override
    public String toString() {
        return mId;
    }

    public ParsedNode getTemplateRoot() {
        return mParsedTemplateRoot;
    }

    /**
     * Verifies that the version of this template is supported (currently must be 1)
     *
     * @throws TemplateParsingException if the version is not supported
     */
    private void verifyVersion() throws TemplateParsingException {
        // The comparison is exact text, so 1 passes while 1.0 or a padded value fail.
        if (!mTemplateVersion.equals("1")) {
            TemplateParsingException exception = new TemplateParsingException("Template ( " + mId + " ) uses unspported version ( " + mTemplateVersion + " )");
            if (mLoggingManager.canLog()) {
                mLoggingManager.getLogger().error("Template version " + mTemplateVersion +" is not supported", exception);
            }
            throw exception;
        }
    }

    /**
     * Looks only at subtemplates declared in this template's own subtemplates element. An unknown
     * name returns null.
     */
    public SubTemplateHandle getSubTemplate(String name) throws RAREException {
        return mSubTemplates.get(name);
    }

    /**
     * Returns the map of names to subtemplates.
     *
     * @param templateRoot
     * @return
     */
    private Map<String, SubTemplateHandle> loadSubTemplates(ParsedNode templateRoot) throws RAREException {

        Map<String, SubTemplateHandle> subTemplates = new HashMap<String, SubTemplateHandle>();
        // Only element children of the subtemplates child element are indexed, keyed by their name
        // attribute. A template without that element gets an empty map.
        ParsedNode subTemplatesNode = templateRoot.getChildElement("subtemplates");
        verifyVersion();

        if (subTemplatesNode != null) {
            for (ParsedNode subtemplateChildNode : subTemplatesNode.getChildNodes()) {
                if (subtemplateChildNode.getNodeType() == Element.ELEMENT_NODE) {
                    String subTemplateName = subtemplateChildNode.getAttribute("name");

                    // Two subtemplates with the same name are a parsing error; one does not
                    // silently replace the other.
                    if (subTemplates.containsKey(subTemplateName)) {
                        TemplateParsingException exception = new TemplateParsingException("Template ( " + mId + " ), Multiple SubTemplates with name " + subTemplateName);
                        if (mLoggingManager.canLog()) {
                            mLoggingManager.getLogger().error("Subtemplate collision with name " + mId, exception);
                        }
                        throw exception;
                    } else {
                        // Each handle is built from this template's id, the subtemplate name and
                        // the subtemplate element.
                        subTemplates.put(subTemplateName, new SubTemplateHandle(mId, subTemplateName, subtemplateChildNode));
                    }
                }
            }
        }

        return subTemplates;
    }

    private SubTemplateHandle getSubTemplate(String name, SubTemplateHandle currentTemplate) throws RAREException {
        // Nested lookups resolve relative to the id of the subtemplate currently being rendered.
        return getSubTemplate(name, currentTemplate.getId());
    }

    private SubTemplateHandle getSubTemplate(String name, String currentTemplateId) throws RAREException {
        try {
            // The repository is handed a factory that can build the referenced template. An
            // IOException from the repository is wrapped in a RAREException and logged.
            return mTemplateRepository.getSubTemplateHandle(name, currentTemplateId, newTemplateFactoryForSubTemplate(name, currentTemplateId));
        } catch (IOException e) {
            RAREException exception = new RAREException("failed loading sub template " + name + " " + currentTemplateId, e);
            if (mLoggingManager.canLog()) {
                mLoggingManager.getLogger().error("Subtemplate " + name + " could not be loaded", exception);
            }
            throw exception;
        }
    }

    private ITemplateRepository.ITemplateFactory newTemplateFactoryForSubTemplate(String name, String currentTemplateId) throws RAREException {
        // The referenced template id is fetched when the factory is made, not when createTemplate
        // runs.
        final String templateId = mTemplateRepository.getReferencedTemplateName(name, currentTemplateId);

        return new ITemplateRepository.ITemplateFactory() {
            @Override
            public Template createTemplate() throws RAREException, IOException {
                try {
                    // The new Template parses the stream the streamer returns for the referenced
                    // id. It shares this template's parameter factory, repository, streamer,
                    // logger and whitespace setting. A RAREException raised here is wrapped with
                    // the subtemplate name and the calling template id.
                    return new Template(templateId, XMLHelperD4J.parseXMLStream(mClassificationStreamer.getTemplateStream(templateId)), mParameterFactory, mTemplateRepository, mClassificationStreamer, mLoggingManager, mSupressWhiteSpaceContent);
                } catch (RAREException raree) {
                    RAREException exception = new RAREException("failed creating sub template factory" + name + " " + currentTemplateId, raree);
                    if (mLoggingManager.canLog()) {
                        mLoggingManager.getLogger().error("Subtemplate factory for subtemplate " + name + " could not be instantiated", exception);
                    }
                    throw exception;
                }
            }
        };
    }

    private static String getVersion(Element templateRoot) {
        // A missing version attribute means version 1, so only an explicit value other than 1 is
        // rejected.
        Attribute attribute = templateRoot.attribute("version");
        String templateVersion;
        if (attribute != null) {
            templateVersion = attribute.getValue();
        } else {
            templateVersion = "1";
        }
        return templateVersion;
    }
}
