/*
 * Builds a tree of parameter objects from a parsed template by walking its XML elements and
 * turning template-namespace tags into parameters. getVisParameterTree creates a root scope and
 * passes it to parseParametersFromRoot. That method walks the definition, scoring, validation and
 * payload sections and, at top level, the body of every master template. parseParameterList
 * dispatches each element by tag and recurses with a new parent whenever a scope, switch, case,
 * condition or parent parameter opens. Subtemplate calls are resolved through the template
 * repository and parsed once per distinct set of referenced parameters, with their roots cached in
 * a map passed down the recursion; parameters whose parent cannot yet be found are collected as
 * orphans and adopted at the end of each root parse.
 */
package com.ibm.aurora.rare.core.parameterparser;

import com.ibm.aurora.rare.IClassificationStreamer;
import com.ibm.aurora.rare.core.classification.ITemplateRepository;
import com.ibm.aurora.rare.core.exception.ParameterParsingException;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.core.exception.TemplateParsingException;
import com.ibm.aurora.rare.core.parameter.ConditionalParentParameter;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.ParentParameter;
import com.ibm.aurora.rare.core.parameter.ScopeParentParameter;
import com.ibm.aurora.rare.core.parameter.SubTemplateParameter;
import com.ibm.aurora.rare.core.parameter.VariableParameter;
import com.ibm.aurora.rare.core.parameter.VariationParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IConditionalParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IMultiResolvableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IScopeParameter;
import com.ibm.aurora.rare.core.parameter.parameterFactory.ParameterFactory;
import com.ibm.aurora.rare.core.template.ITemplate;
import com.ibm.aurora.rare.core.template.ParsedNode;
import com.ibm.aurora.rare.core.template.SubTemplateHandle;
import com.ibm.aurora.rare.core.template.Template;
import com.ibm.aurora.rare.core.utils.XMLHelperD4J;
import com.ibm.aurora.rare.logging.LoggingManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The parameter tree reader is responsible for reading a template and transforming it into a hierarchy of parameters.
 * This hierarchy of parameters represents the elements of a template in the form of parameters.
 */
public class ParameterTreeReader {

    /**
     * Parameterized constructor.
     * 
     * @param templateRepository - the template repository
     * @param classificationStreamer - for stream access
     * @param parameterFactory - the parameter factory
     * @param templates - the set of master templates
     * @param usedTrees - referenced parameter trees
     * @param loggingManager - the logger
     */
    public ParameterTreeReader(ITemplateRepository templateRepository, IClassificationStreamer classificationStreamer,
                               ParameterFactory parameterFactory, Collection<Template> templates, Map<String, ParentParameter> usedTrees,
                               LoggingManager loggingManager) {
        // The collection and map are kept as given, so changes the caller makes to them later are
        // seen by this reader.
        mTemplateRepository = templateRepository;
        mClassificationStreamer = classificationStreamer;
        mParameterFactory = parameterFactory;
        mTemplates = templates;
        mUsedTrees = usedTrees;
        mLoggingManager = loggingManager;
    }

    /**
     * Returns the parameter tree for the given template parse root.
     * 
     * @param classificationAttrs - the attributes to use for conditional resolution
     * @param rootTemplateId - the root template ID
     * @param templateRoot - the parse root of the template
     * @param baseTree - the base parameter tree to start from (may be null)
     * 
     * @return the parent parameter tree
     * 
     * @throws RAREException - RARE failure
     */
    public ScopeParentParameter getVisParameterTree(Map<String, Set<String>> classificationAttrs,
                                             String rootTemplateId, ParsedNode templateRoot, ParentParameter baseTree) throws RAREException {
        // With a base tree, the root scope is built from that tree, so its parameters are the
        // starting point; without one, the root starts empty with a null name.
        if (baseTree != null) {
            mRootParameter = new ScopeParentParameter(baseTree, false);
        }
        else {
            mRootParameter = new ScopeParentParameter((String) null);
        }
        // The classification attributes and the tree-root flag are set before any parsing, so they
        // are already on the root when child parameters are extracted against it.
        mRootParameter.setClassificationAttribute(classificationAttrs);
        mRootParameter.setTreeRoot(true);
        // Kept in a field because parseSubTemplate resolves top-level callSubTemplate tags
        // relative to this ID and puts it in its error messages.
        mRootTemplateId = rootTemplateId;
        ScopeParentParameter parentParam = mRootParameter;

        // Top-level call: no subtemplate handle, no referenced parameters, and a fresh cache of
        // subtemplate roots, so roots built by an earlier call are not found here.
        parseParametersFromRoot(classificationAttrs, templateRoot, parentParam, null, new HashMap<String, SubTemplateParameter>(), null);

        // Returns the same root object that was filled in place; it also stays in mRootParameter
        // until the next call replaces it.
        return parentParam;
    }

    /**
     * Walks the XML hierarchy looking for places where parameters can be added and applies them
     * to the parameter hierarchy.
     * 
     * @param classificationAttrs - the attributes used for conditional resolution
     * @param templateRoot - the parse root 
     * @param parentParameter - the parent parameter to add to
     * @param currentTemplate - the subtemplate scope (may be null for root)
     * @param templateRootParameters - any template roots met so far
     * @param templateReferencedParameters - any parameters that are referenced by the template (used by subtemplates)
     * 
     * @throws RAREException - RARE failure
     */
    private void parseParametersFromRoot(Map<String, Set<String>> classificationAttrs, ParsedNode templateRoot,
                                         ParentParameter parentParameter, SubTemplateHandle currentTemplate,
                                         Map<String, SubTemplateParameter> templateRootParameters,
                                         Map<String, Parameter> templateReferencedParameters) throws RAREException {

        // One list is shared by all sections and template bodies below, so the adoption step at
        // the end sees every parameter that could not be placed during the walk.
        List<ParameterScopeRecord> orphanedParameters = new ArrayList<ParameterScopeRecord>();

        // Create parameters from template definition, scoring, validation and payload
        final ParsedNode parameters = templateRoot.getChildElement("definition");
        // Sections are optional, and a missing one is skipped. They are walked in a fixed order
        // (definition, scoring, validation, payload), all against the same parent and the same
        // subtemplate root cache.
        if (parameters != null) {
            parseParameterList(classificationAttrs, parameters, parentParameter, orphanedParameters, currentTemplate, templateRootParameters,
                               templateReferencedParameters);
        }

        final ParsedNode score = templateRoot.getChildElement("scoring");
        if (score != null) {
            parseParameterList(classificationAttrs, score, parentParameter, orphanedParameters, currentTemplate, templateRootParameters,
                               templateReferencedParameters);
        }

        final ParsedNode validation = templateRoot.getChildElement("validation");
        if (validation != null) {
            parseParameterList(classificationAttrs, validation, parentParameter, orphanedParameters, currentTemplate, templateRootParameters,
                               templateReferencedParameters);
        }

        final ParsedNode payload = templateRoot.getChildElement("payload");
        if (payload != null) {
            parseParameterList(classificationAttrs, payload, parentParameter, orphanedParameters, currentTemplate, templateRootParameters,
                               templateReferencedParameters);
        }

        // Populate parameter usage from main template body
        if (currentTemplate == null) {
            // Only at top level: every master template body is walked into the root scope.
            // Subtemplate parses have a non-null handle, skip this step and see only their own
            // four sections.
            for (Template template : mTemplates) {
                parseParameterList(classificationAttrs, template.getTemplateRoot(), parentParameter, orphanedParameters, null,
                                   templateRootParameters, templateReferencedParameters);
            }
        }

        // Adoption runs last, so every scope created by the walk above can serve as a parent for
        // the orphans.
        orphanedParameters = addAllOrphanedParameters(orphanedParameters, parentParameter);
    }
    
    /**
     * Walks the parameter hierarchy looking through all child elements of the specified template node and parses out parameters as necessary
     * adding them to the hierarchy.
     * 
     * @param classificationAttrs - the classification attribute set
     * @param node - the parse node
     * @param parentParam - the parent param to add to
     * @param orphanedParameters - the list of parameters that have yet to be picked up
     * @param currentTemplate - the subtemplate scope (may be null)
     * @param templateRootParameters - the template roots met so far
     * @param templateReferencedParameters - any parameters referenced by the template (used by subtemplates)
     * 
     * @throws RAREException - RARE failure
     */
    private void parseParameterList(Map<String, Set<String>> classificationAttrs,
                                    ParsedNode node, ParentParameter parentParam, List<ParameterScopeRecord> orphanedParameters,
                                    SubTemplateHandle currentTemplate, Map<String, SubTemplateParameter> templateRootParameters, Map<String, Parameter> templateReferencedParameters)
        throws RAREException {       
        
        // Each child is handled once. Template-namespace tags are dispatched by name; any other
        // element is recursed into with the same parent, so ordinary markup does not change the
        // tree's shape.
        for (ParsedNode templateChildNode : node.getChildNodes()) {
            // only element nodes are of interest
            if (templateChildNode.getNodeType() != ParsedNode.ELEMENT_NODE) {
                continue;
            }

            // then and else are left out here so that, when met outside the if handling, they fall
            // to the last branch and their children are parsed under the current parent.
            if (templateChildNode.inTemplateNamespace()
                && !"then".equals(templateChildNode.getNodeName())
                && !"else".equals(templateChildNode.getNodeName())) {

                // The root parameter of the enclosing subtemplate, taken from the cached roots, is
                // looked up once per element and passed to the extract and find helpers below.
                final ScopeParentParameter templateRootParameter = ParameterParsingHelper
                    .getRootParameterFromTemplateHandle(currentTemplate, templateRootParameters);
                final String localNodeName = templateChildNode.getNodeName();

                if ("callSubTemplate".equals(templateChildNode.getNodeName())) {
                    parseSubTemplate(classificationAttrs, templateChildNode, parentParam, currentTemplate, templateRootParameters,
                                     templateReferencedParameters);
                }
                else if (localNodeName.equals("scope") || localNodeName.equals("loop")) {
                    // Unlike the generic branch, extractParameter is called with a null name here.
                    // The result must be a parent parameter, because the tag's children are parsed
                    // beneath it.
                    final Parameter scopeParam = ParameterParsingHelper.extractParameter(classificationAttrs, templateChildNode, null,
                                                                                                     parentParam, orphanedParameters, mRootParameter, templateRootParameter,
                                                                                                     templateReferencedParameters, mParameterFactory, mLoggingManager)
                        .getSecond();
                    if (ParentParameter.class.isInstance(scopeParam)) {
                        parseParameterList(classificationAttrs, templateChildNode, (ParentParameter) scopeParam, orphanedParameters, currentTemplate,
                                           templateRootParameters, templateReferencedParameters);
                    }
                    else {
                        // The error carries the parameter's full name in its attribute map. It is
                        // logged only when logging is enabled and is then thrown; the other tag
                        // failures in this method use the same log-then-throw pattern.
                        final Map<String, String> attributes = new HashMap<String, String>();
                        attributes.put("name", scopeParam.getFullName());
                        final ParameterParsingException exception = new ParameterParsingException(attributes, "Scope tag referencing a non parent parameter!");
                        if (mLoggingManager.canLog()) {
                            mLoggingManager.getLogger().error("Scope tag references a leaf level parameter " + scopeParam.getName(), exception);
                        }
                        throw exception;
                    }
                }
                else if (localNodeName.equals("switch")) {
                    // A switch must resolve to a variable parameter, which then becomes the
                    // parent; its case children therefore reach the case branch below with a
                    // VariableParameter parent.
                    final Parameter variationsParam = ParameterParsingHelper.extractParameter(classificationAttrs, templateChildNode, null,
                                                                                                          parentParam, orphanedParameters, mRootParameter, templateRootParameter,
                                                                                                          templateReferencedParameters, mParameterFactory, mLoggingManager)
                        .getSecond();
                    if (VariableParameter.class.isInstance(variationsParam)) {
                        parseParameterList(classificationAttrs, templateChildNode, (ParentParameter) variationsParam, orphanedParameters, currentTemplate,
                                           templateRootParameters, templateReferencedParameters);
                    }
                    else {
                        final Map<String, String> attributes = new HashMap<String, String>();
                        attributes.put("name", variationsParam.getFullName());
                        final ParameterParsingException exception = new ParameterParsingException(attributes, "Switch tag referencing a non Variations parameter!");
                        if (mLoggingManager.canLog()) {
                            mLoggingManager.getLogger().error("Switch tag references a non variations parameter " + variationsParam.getName(), exception);
                        }
                        throw exception;
                    }
                }
                else if (VariableParameter.class.isInstance(parentParam) && localNodeName.equals("case")) {
                    // Reached only when the current parent is a variable parameter, as inside a
                    // switch, including through plain markup. A case tag anywhere else drops
                    // through to the generic branch at the end of the chain.
                    final Parameter variationParam = ParameterParsingHelper.extractParameter(classificationAttrs, templateChildNode, null,
                                                                                                         parentParam, orphanedParameters, mRootParameter, templateRootParameter,
                                                                                                         templateReferencedParameters, mParameterFactory, mLoggingManager)
                        .getSecond();
                    if (VariationParameter.class.isInstance(variationParam)) {
                        parseParameterList(classificationAttrs, templateChildNode, (ParentParameter) variationParam, orphanedParameters, currentTemplate,
                                           templateRootParameters, templateReferencedParameters);
                    }
                    else {
                        final Map<String, String> attributes = new HashMap<String, String>();
                        attributes.put("name", variationParam.getFullName());
                        final ParameterParsingException exception = new ParameterParsingException(attributes, "Case tag referencing a non Variation parameter!");
                        if (mLoggingManager.canLog()) {
                            mLoggingManager.getLogger().error("Case tag references a non variation parameter " + variationParam.getName(), exception);
                        }
                        throw exception;
                    }
                }
                else if (localNodeName.equals("reference")) {
                    // Without a scope attribute, the referenced children go into the current
                    // parent. With one, the path is resolved from the current parent and the tree
                    // root; a path that gives no parent leads to the scope error below.
                    final String scope = templateChildNode.getAttribute("scope");
                    Parameter scopeParam = parentParam;
                    if (scope != null) {
                        scopeParam = ParameterParsingHelper.getParentParameterFromScope(scope, parentParam, mRootParameter);
                    }
                    final String referencedName = templateChildNode.getAttribute("name");

                    if (ParentParameter.class.isInstance(scopeParam)) {
                        // The name must be a key of mUsedTrees, or the reference fails. Only the
                        // named tree's children are added, each through copy(), not the tree's own
                        // root.
                        if (mUsedTrees.containsKey(referencedName)) {
                            final ParentParameter referencedTree = mUsedTrees.get(referencedName);
                            for (Parameter referencedChild : referencedTree.getParameters()) {
                                ((ParentParameter) scopeParam).addChildParameter(referencedChild.copy(mLoggingManager));
                            }
                        }
                        else {
                            final Map<String, String> attributes = new HashMap<String, String>();
                            attributes.put("name", referencedName);
                            final ParameterParsingException exception = new ParameterParsingException(attributes,
                                                                                                      "reference tag referencing a non existant class!");
                            if (mLoggingManager.canLog()) {
                                mLoggingManager.getLogger().error("The class " + referencedName + " referenced by an reference tag does not exist ", exception);
                            }
                            throw exception;
                        }
                    }
                    else {
                        final Map<String, String> attributes = new HashMap<String, String>();
                        attributes.put("name", referencedName);
                        final ParameterParsingException exception = new ParameterParsingException(attributes,
                                                                                                  "reference tag referencing a non existant scope, or a scope that is not a parentParameter!");
                        if (mLoggingManager.canLog()) {
                            mLoggingManager.getLogger()
                                .error("reference tag references a leaf level parameter " + parentParam.getName() + "." + scope, exception);
                        }
                        throw exception;
                    }
                }
                else if (localNodeName.equals("if")) {
                    // The if tag's parameter is extracted with a null name, as for scope and
                    // switch.
                    final Parameter conditionParam = ParameterParsingHelper.extractParameter(classificationAttrs, templateChildNode, null,
                                                                                                         parentParam, orphanedParameters, mRootParameter, templateRootParameter,
                                                                                                         templateReferencedParameters, mParameterFactory, mLoggingManager)
                        .getSecond();
                    // Both conditional and multi-resolvable parameters are accepted. Only a
                    // ConditionalParentParameter gets separate then and else content; the others
                    // keep their content in the scope chosen further down.
                    if (IConditionalParameter.class.isInstance(conditionParam) || IMultiResolvableParameter.class.isInstance(conditionParam)) {
                        /*
                         * First we check for then and else to allow for these subnodes
                         */
                        final List<ParsedNode> containedNodes = templateChildNode.getChildNodes();
                        boolean hasElse = false;
                        boolean alreadyProcessed = false;
                        if (!containedNodes.isEmpty()) {
                            // Finds the first element child. If no child is an element, the loop
                            // stops on the last node and that node's name is tested anyway.
                            int idx = 0;
                            final int numNodes = containedNodes.size();
                            ParsedNode childNode = containedNodes.get(idx++);
                            while (idx < numNodes && childNode.getNodeType() != ParsedNode.ELEMENT_NODE) {
                                childNode = containedNodes.get(idx++);
                            }
                            final String childNodeName = childNode.getNodeName();
                            // An explicit then is recognised only as the first element child, and
                            // else is searched for only in that case. Example: an if holding then
                            // and else on a ConditionalParentParameter parses then's children into
                            // the condition itself and else's children into a new child named
                            // else.
                            if ("then".equals(childNodeName)) {
                                if (ConditionalParentParameter.class.isInstance(conditionParam)) {
                                    parseParameterList(classificationAttrs, childNode, (ParentParameter) conditionParam, orphanedParameters, currentTemplate,
                                                       templateRootParameters, templateReferencedParameters);
                                    alreadyProcessed = true;
                                }

                                // Only the first else is used (break). hasElse becomes true even
                                // when the parameter is not a ConditionalParentParameter, but in
                                // that case no else parameter is built.
                                for (ParsedNode containedChildNode : containedNodes) {
                                    if ("else".equals(containedChildNode.getNodeName())) {
                                        hasElse = true;
                                        if (ConditionalParentParameter.class.isInstance(conditionParam)) {
                                            // The else branch gets its own parent marked isElse.
                                            // It is attached to the condition through setElse
                                            // rather than addChildParameter.
                                            final ParentParameter elseParam = new ParentParameter("else");
                                            elseParam.setAttribute("isElse", "true");
                                            ((ConditionalParentParameter) conditionParam).setElse(elseParam);
                                            parseParameterList(classificationAttrs, containedChildNode, elseParam, orphanedParameters, currentTemplate,
                                                               templateRootParameters, templateReferencedParameters);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // Set on every accepted condition. It is true only when the first element
                        // child is then and an else sibling exists.
                        conditionParam.setAttribute("hasElse", hasElse ? "true" : "false");

                        // Taken when there was no leading then or the parameter is not a
                        // ConditionalParentParameter. The whole if body is parsed, and any then or
                        // else tags inside fall to the pass-through branch, so both branches'
                        // contents land in one parent: the condition itself if it is a conditional
                        // parent, otherwise the enclosing parent.
                        if (!alreadyProcessed) {
                            if (ParentParameter.class.isInstance(conditionParam) && IConditionalParameter.class.isInstance(conditionParam)) {
                                parseParameterList(classificationAttrs, templateChildNode, (ParentParameter) conditionParam, orphanedParameters,
                                                   currentTemplate, templateRootParameters, templateReferencedParameters);
                            }
                            else {
                                parseParameterList(classificationAttrs, templateChildNode, parentParam, orphanedParameters, currentTemplate,
                                                   templateRootParameters, templateReferencedParameters);
                            }
                        }

                    }
                    else {
                        final Map<String, String> attributes = new HashMap<String, String>();
                        attributes.put("name", conditionParam.getFullName());
                        final ParameterParsingException exception = new ParameterParsingException(attributes, "if tag referencing a non condition parameter!");
                        if (mLoggingManager.canLog()) {
                            mLoggingManager.getLogger().error("If tag references a non conditional parameter " + conditionParam.getName(), exception);
                        }
                        throw exception;
                    }
                }
                else if (localNodeName.equals("ifexists")) {
                    // Uses findParameter rather than extractParameter and opens no scope. The body
                    // is parsed into the current parent when the parameter is found and skipped
                    // entirely when the result is null.
                    final Parameter foundParam = ParameterParsingHelper.findParameter(templateChildNode, null, parentParam, mRootParameter,
                                                                                                  templateRootParameter, templateReferencedParameters, mParameterFactory)
                        .getSecond();
                    if (foundParam != null) {
                        parseParameterList(classificationAttrs, templateChildNode, parentParam, orphanedParameters, currentTemplate, templateRootParameters,
                                           templateReferencedParameters);
                    }

                }
                else {
                    // A name attribute may yield several names; the element, children included, is
                    // then processed once per name. Without a name attribute, a random UUID is
                    // used, so each anonymous element gets a distinct name.
                    List<String> paramNames = templateChildNode.getAttributeAsPropertyList("name");
                    if (paramNames == null) {
                        paramNames = Arrays.asList(new String[]{UUID.randomUUID().toString()});
                    }

                    for (String paramName : paramNames) {
                        final Parameter param = ParameterParsingHelper.extractParameter(classificationAttrs, templateChildNode, paramName,
                                                                                                     parentParam, orphanedParameters, mRootParameter, templateRootParameter,
                                                                                                     templateReferencedParameters, mParameterFactory, mLoggingManager)
                            .getSecond();
                        if (param != null) {
                            // A parent result takes the element's children, and a non-parent that
                            // is not a scope parameter leaves them to the current parent. A
                            // non-parent scope parameter's children are not walked at all.
                            if (ParentParameter.class.isInstance(param)) {
                                parseParameterList(classificationAttrs, templateChildNode, (ParentParameter) param, orphanedParameters, 
                                                   currentTemplate, templateRootParameters, templateReferencedParameters);
                            }
                            else if (!IScopeParameter.class.isInstance(param)) {
                                parseParameterList(classificationAttrs, templateChildNode, parentParam, orphanedParameters, 
                                                   currentTemplate, templateRootParameters, templateReferencedParameters);
                            }
                        }
                        else {
                            // A null result means the helper could neither find nor create a
                            // parameter for this name, which fails the whole parse.
                            final Map<String, String> attributes = new HashMap<String, String>();
                            attributes.put("name", paramName);
                            final ParameterParsingException exception = new ParameterParsingException(attributes,
                                                                                                      "No valid parameter can be found or created that can be applied to template element: "
                                                                                                          + templateChildNode.toString());
                            if (mLoggingManager.canLog()) {
                                mLoggingManager.getLogger().error("No valid parameter can be found or created that can be applied to template element: "
                                                                       + templateChildNode.toString(), exception);
                            }
                            throw exception;
                        }
                    }
                }
            }
            else {
                parseParameterList(classificationAttrs, templateChildNode, parentParam, orphanedParameters, currentTemplate, templateRootParameters,
                                   templateReferencedParameters);
            }
        }
    }

    /**
     * Recursively parses the sub template nodes to populate the parameter hierarchy.
     * 
     * @param classificationAttrs - classificationAttribute set
     * @param subTemplateNode - parse node
     * @param param - parent param
     * @param currentTemplate - subtemplate scope (may be null)
     * @param templateRootParameters - template roots met so far
     * @param templateReferencedParameters - any template parameters referenced (used by subtemplates)
     * 
     * @throws RAREException - RARE failure
     */
    private void parseSubTemplate(Map<String, Set<String>> classificationAttrs,
                                  ParsedNode subTemplateNode, ParentParameter param, SubTemplateHandle currentTemplate, Map<String, SubTemplateParameter> templateRootParameters,
                                  Map<String, Parameter> templateReferencedParameters) throws RAREException {
        
        // The called name is resolved relative to the template holding the call: the enclosing
        // subtemplate's ID, or the root template ID at top level.
        final String subTemplateName = subTemplateNode.getAttribute("name");
        SubTemplateHandle subTemplateHandle = null;
        if (currentTemplate != null) {
            subTemplateHandle = getSubTemplate(subTemplateName, currentTemplate);
        }
        else {
            subTemplateHandle = getSubTemplate(subTemplateName, mRootTemplateId);
        }
        if (subTemplateHandle != null) {
            // The call's parameter references are resolved in the caller's context: its parent,
            // the tree root, the enclosing subtemplate root and the parameters the caller itself
            // received. The result is the map the subtemplate sees as its referenced parameters.
            final List<Map<String, String>> subTemplateCallParameterReferences = ParameterParsingHelper.getSubTemplateCallParameterReferences(
                                                                                                                                             subTemplateNode, mLoggingManager);
            final Map<String, Parameter> subTemplateReferencedParameters = ParameterParsingHelper.getReferencedTemplateParameters(
                                                                                                                                  subTemplateCallParameterReferences,
                                                                                                                                  param,
                                                                                                                                  mRootParameter,
                                                                                                                                  ParameterParsingHelper
                                                                                                                                      .getRootParameterFromTemplateHandle(currentTemplate, templateRootParameters),
                                                                                                                                  templateReferencedParameters,
                                                                                                                                  mParameterFactory,
                                                                                                                                  mLoggingManager);
            // Example: subtemplate addr called with referenced parameters whose hash codes are 17
            // and 42 gives the key addr-17,42, with values in the map's iteration order. Calls
            // with the same parameters share one subtemplate root, and calls with different
            // parameters get separate roots.
            final StringBuilder subTemplateLookupKey = new StringBuilder(subTemplateHandle.getName() + "-");
            for (Parameter referencedParam : subTemplateReferencedParameters.values()) {
                subTemplateLookupKey.append(referencedParam.hashCode() + ",");
            }

            final String templateName = subTemplateHandle.getName();
            // A new root is cached under both its plain name and the key before its body is
            // parsed, so a nested call with the same key inside it reuses this root instead of
            // parsing again. The plain-name entry is overwritten by each new instance of that
            // subtemplate.
            SubTemplateParameter templateRootParameter = templateRootParameters.get(subTemplateLookupKey.toString());
            if (templateRootParameter == null) {
                templateRootParameter = new SubTemplateParameter(templateName);
                templateRootParameters.put(templateName, templateRootParameter);
                templateRootParameters.put(subTemplateLookupKey.toString(), templateRootParameter);

                parseParametersFromRoot(classificationAttrs, subTemplateHandle.getRoot(), templateRootParameter, subTemplateHandle,
                                        templateRootParameters, subTemplateReferencedParameters);
            }

            // Runs for new and cached roots alike, so one SubTemplateParameter instance can become
            // a child of several parents.
            param.addChildParameter(templateRootParameter);
        }
        else {
            // When no handle is found, the call fails with the subtemplate name and the root
            // template ID.
            final TemplateParsingException exception = new TemplateParsingException("Template (" + mRootTemplateId
                + "), CallTemplate node references invalid subtemplate: " + subTemplateName);
            if (mLoggingManager.canLog()) {
                mLoggingManager.getLogger()
                    .error("Template (" + mRootTemplateId + "), CallTemplate node references invalid subtemplate:" + subTemplateName, exception);
            }
            throw exception;

        }
    }
    
    /**
     * Ensures all parameters that have not been assigned a parent are moved to the parent defined by their scope.
     * 
     * @param orphanedParameters - the orphaned parameters
     * @param rootParam - the root parameter used to resolve scopes
     * 
     * @return the parameters that could not be adopted
     */
    private List<ParameterScopeRecord> addAllOrphanedParameters(List<ParameterScopeRecord> orphanedParameters,
                                                                ParentParameter rootParam) {

        // Adoption repeats in passes because adopting one record can supply the parent another
        // record needs. Example: records A then B, where A's scope resolves only once B is in the
        // tree; pass one adopts B, pass two adopts A, and the loop ends on the empty list. A pass
        // that adopts nothing ends the loop, and each further pass shrinks the list, so it
        // terminates.
        List<ParameterScopeRecord> parameters = orphanedParameters;
        boolean processedSome = true;
        while (!parameters.isEmpty() && processedSome) {
            processedSome = false;
            final List<ParameterScopeRecord> remainingOrphanedParameters = new ArrayList<ParameterScopeRecord>();
            for (ParameterScopeRecord paramScopeRec : parameters) {
                // Each record resolves its scope path from the parent stored with it, together
                // with the given root, not from the root alone.
                final ParentParameter parentParameter = ParameterParsingHelper.getParentParameterFromScope(paramScopeRec.getScopePath(),
                                                                                                           paramScopeRec.getParent(), rootParam);
                if (parentParameter != null) {
                    parentParameter.addChildParameter(paramScopeRec.getParameter());
                    processedSome = true;
                }
                else {
                    remainingOrphanedParameters.add(paramScopeRec);
                }
            }
            parameters = remainingOrphanedParameters;
        }
        // Records still here have scope paths that no pass could resolve; an empty list means all
        // were adopted.
        return parameters;
    }

    /**
     * Returns the subtemplate referenced by the specified reference. The source of the reference
     * is the handle to the current template. 
     * 
     * @param name - name of the reference
     * @param currentTemplate - the current template 
     * 
     * @return the handle to the subtemplate
     * 
     * @throws RAREException - RARE failure
     */
    private SubTemplateHandle getSubTemplate(String name, SubTemplateHandle currentTemplate) throws RAREException {
        // Delegates with the handle's ID, so nested calls resolve relative to the subtemplate that
        // contains them.
        return getSubTemplate(name, currentTemplate.getId());
    }
    
    /**
     * Returns the subtemplate referenced by the specified reference. The source of the reference
     * is the template named templateName.
     * 
     * @param name - name of the reference
     * @param templateName - template name for the reference
     * 
     * @return the handle to the subtemplate
     * 
     * @throws RAREException - RARE failure
     */
    private SubTemplateHandle getSubTemplate(String name, String templateName) throws RAREException {
        try {
            // The repository receives a factory together with the lookup and decides whether to
            // build the template with it. An IOException from loading is wrapped in a
            // RAREException with its cause, logged when possible and rethrown.
            return mTemplateRepository
                .getSubTemplateHandle(name, templateName, newTemplateFactoryForSubTemplate(name, templateName));
        }
        catch (IOException e) {
            final RAREException exception = new RAREException("failed loading sub template " + name + " " + templateName, e);
            if (mLoggingManager.canLog()) {
                mLoggingManager.getLogger().error("Subtemplate " + name + " " + templateName + " could not be loaded", exception);
            }
            throw exception;
        }
    }

    /**
     * Returns the template factory for the subtemplate reference.
     * 
     * @param name - name of the reference
     * @param templateName - name of the current template
     * 
     * @return the template factory
     */
    private ITemplateRepository.ITemplateFactory newTemplateFactoryForSubTemplate(String name, String templateName) {
        // The referenced template ID is resolved once, here, and captured by the factory along
        // with the whitespace flag.
        final String templateId = mTemplateRepository.getReferencedTemplateName(name, templateName);
        final ITemplate currentTemplate = mTemplateRepository.getTemplate(templateId);       
        // The whitespace setting is taken from the template already registered under that ID when
        // it is a Template; otherwise it defaults to false.
        final boolean suppressWhiteSpace = (currentTemplate != null && Template.class.isInstance(currentTemplate)) ? ((Template)currentTemplate).suppressWhiteSpaceContent() : false;
        return new ITemplateRepository.ITemplateFactory() {          
            @Override
            public Template createTemplate() throws RAREException, IOException {  
                // Each createTemplate call opens the stream for the captured ID, parses it as XML
                // and builds a new Template with this reader's factory, repository, streamer and
                // logger.
                return new Template(templateId, XMLHelperD4J.parseXMLStream(mClassificationStreamer.getTemplateStream(templateId)), 
                                                                            mParameterFactory, mTemplateRepository, mClassificationStreamer, mLoggingManager, suppressWhiteSpace);
            }
        };
    }
    
    // Local state
    private final ParameterFactory mParameterFactory;
    /**
     * Resolves subtemplate names to IDs and handles, and supplies registered templates for the
     * whitespace setting.
     */
    private final ITemplateRepository mTemplateRepository;
    /**
     * Supplies the template streams that the subtemplate factories parse.
     */
    private final IClassificationStreamer mClassificationStreamer;
    /**
     * Master templates whose bodies are walked into the root scope on every top-level parse.
     */
    private final Collection<Template> mTemplates;
    /**
     * Trees named by reference tags, keyed by reference name; their children are copied into the
     * target scope.
     */
    private final Map<String, ParentParameter> mUsedTrees;
    /**
     * Set at the start of each getVisParameterTree call and read throughout the walk for scope
     * resolution and lookups; each new call replaces it.
     */
    private ScopeParentParameter mRootParameter = null;
    /**
     * Also replaced per call. Used to resolve top-level subtemplate calls and to label errors.
     */
    private String mRootTemplateId = null;
    /**
     * Every use first checks canLog before calling getLogger.
     */
    private final LoggingManager mLoggingManager;
}
