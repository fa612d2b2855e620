package com.ibm.aurora.rare.core.parameterparser;

import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.exception.ParameterParsingException;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.core.exception.TemplateParsingException;
import com.ibm.aurora.rare.core.parameter.LoopParameter;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.ParentParameter;
import com.ibm.aurora.rare.core.parameter.ScopeParentParameter;
import com.ibm.aurora.rare.core.parameter.SubTemplateParameter;
import com.ibm.aurora.rare.core.parameter.parameterFactory.ParameterFactory;
import com.ibm.aurora.rare.core.template.ParsedNode;
import com.ibm.aurora.rare.core.template.SubTemplateHandle;
import com.ibm.aurora.rare.core.utils.Pair;
import com.ibm.aurora.rare.logging.LoggingManager;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Static helpers that turn parsed template nodes into parameters and find, place or merge them in
 * the parameter tree.
 */
public class ParameterParsingHelper
{
    /**
     * Protected so the class is not instantiated directly but can still be subclassed.
     */
    protected ParameterParsingHelper()
    {
    }

    /**
     * Gets a list of property names to apply from the where binder
     * 
     * @param propString the property names found in the node's properties attribute
     * @return a list of properties to apply from the where binder
     */
    public static List<String> getPropertyListFromNodeAttribute(String propString)
    {
        // A null attribute gives null, not an empty list, so callers must tell "no attribute"
        // apart from "no names".
        if (propString != null)
        {
            // properties
            final StringTokenizer nameTokenizer = new StringTokenizer(propString, ",", false);
            List<String> props = new ArrayList<String>();

            while (nameTokenizer.hasMoreElements())
            {
                props.add(nameTokenizer.nextToken());
            }

            return props;
        }

        return null;
    }

    /**
     * Get the corresponding root parameter for this template passed in by a template
     * caller
     * 
     * @param currentTemplate
     *            the template itself
     * @param templateRootParameters
     *            the set of root parameters passed in by the caller
     * @return the template root parameter if it exists
     */
    public static ScopeParentParameter getRootParameterFromTemplateHandle(
        SubTemplateHandle currentTemplate, Map<String, SubTemplateParameter> templateRootParameters)
    {
        if (currentTemplate == null || templateRootParameters == null)
            return null;
        // Keyed by template name; null when the caller passed no root parameter for this template.
        return templateRootParameters.get(currentTemplate.getName());
    }

    /**
     * Get the list of properties and parameters specified through native <code>with
     * param</code> constructs in a call template
     * 
     * @param theSubTemplateNode
     *            a CallTemplate tag
     * @param theLoggingManager
     *            the logging manager
     * @return a list of property and parameter name references from the caller
     * @throws TemplateParsingException
     */
    public static List<Map<String, String>> getSubTemplateCallParameterReferences(
        ParsedNode theSubTemplateNode, LoggingManager theLoggingManager)
        throws TemplateParsingException
    {
        // Attribute maps are kept in document order; a call with no withParam children yields an
        // empty list.
        final List<Map<String, String>> parameterReferences = new ArrayList<Map<String, String>>();

        // look for withParam to create expected names
        for (ParsedNode subWithParamNode : theSubTemplateNode.getChildNodes())
        {
            // must be an element, in the namespace and named withParam
            if (subWithParamNode.getNodeType() == Node.ELEMENT_NODE)
            {
                // Non-element children such as text and comments are skipped above; any other
                // element aborts the whole call.
                if (subWithParamNode.inTemplateNamespace()
                    && subWithParamNode.getNodeName().equals("withParam"))
                {
                    // ok, value has been supplied to a called template
                    final Map<String, String> withParamNodeAttributes =
                        subWithParamNode.getAttributes();

                    parameterReferences.add(withParamNodeAttributes);
                }
                else
                {
                    final TemplateParsingException theTemplateParsingException =
                        new TemplateParsingException(
                            "CallTemplate node contains invalid Element: "
                                + subWithParamNode.getNodeName());

                    // Logging is optional, but the exception is thrown either way.
                    if (theLoggingManager.canLog())
                    {
                        theLoggingManager
                            .getLogger()
                            .error(
                                "CallTemplate tag contains an invalid child element: "
                                    + subWithParamNode.getNodeName(),
                                theTemplateParsingException);
                    }

                    // fast fail if we have unknown content
                    throw theTemplateParsingException;
                }
            }
        }

        return parameterReferences;
    }

    /**
     * Resolves the existence of a call to a template. Determines which of the parameters
     * specified in the native <code>withParam</code> constructs
     * 
     * @param subTemplateNode
     *            a CallTemplate tag
     * @param parentParam
     *            the current parent parameter to the subtemplate call
     * @param rootParameter
     *            the current root parameter to the subtemplate call
     * @param templateRootParameter
     *            the root parameter for the current subtemplate
     * @param templateReferencedParameters
     *            the referenced parameters
     * @param parameterFactory
     *            the parameter factory
     * @param loggingManager
     *            the current logging manager
     * @return the caller's parameters keyed by their (possibly aliased) name
     * @throws RAREException
     *             an exception while processing the template
     */
    public static Map<String, Parameter> getReferencedTemplateParameters(
        ParsedNode subTemplateNode, ParentParameter parentParam, ParentParameter rootParameter,
        ScopeParentParameter templateRootParameter,
        Map<String, Parameter> templateReferencedParameters, ParameterFactory parameterFactory,
        LoggingManager loggingManager) throws RAREException
    {
        // All children are checked first, so an invalid child aborts before any parameter is found
        // or created.
        final List<Map<String, String>> subTemplateCallParameterReferences =
            getSubTemplateCallParameterReferences(subTemplateNode, loggingManager);

        return getReferencedTemplateParameters(subTemplateCallParameterReferences, parentParam,
            rootParameter, templateRootParameter, templateReferencedParameters, parameterFactory,
            loggingManager);
    }

    /**
     * Resolves the existence of a call to a template. Determines which of the parameters
     * specified in the native <code>withParam</code> constructs
     * 
     * @param referedParameters
     *            list of withParam constructs attributes
     * @param parentParam
     *            the current parent parameter to the subtemplate call
     * @param rootParameter
     *            the current root parameter to the subtemplate call
     * @param templateRootParameter
     *            the root parameter for the current subtemplate
     * @param templateReferencedParameters
     *            the referenced parameters
     * @param parameterFactory
     *            the parameter factory
     * @param loggingManager
     *            the current logging manager
     * @return the caller's parameters keyed by their (possibly aliased) name
     * @throws RAREException
     *             an exception while processing the template
     */
    public static Map<String, Parameter> getReferencedTemplateParameters(
        List<Map<String, String>> referedParameters, ParentParameter parentParam,
        ParentParameter rootParameter, ScopeParentParameter templateRootParameter,
        Map<String, Parameter> templateReferencedParameters, ParameterFactory parameterFactory,
        LoggingManager loggingManager) throws RAREException
    {
        // Keys are the alias if given, else the parameter name; a later withParam with the same
        // key replaces an earlier one.
        final Map<String, Parameter> templateCallerReferences = new HashMap<String, Parameter>();
        for (Map<String, String> referredParameterAttributes : referedParameters)
        {
            // create parameters, unless they are referenced to be used further down
            // the call stack (we do not know what they might be aliased as)
            Pair<String, Parameter> referencedParam =
                extractParameter(null, "withParam", referredParameterAttributes, null, parentParam,
                    null, rootParameter, templateRootParameter, templateReferencedParameters,
                    parameterFactory, loggingManager);

            if (referencedParam != null)
            {
                // get the original parameter name
                String paramName = referencedParam.getFirst();

                // it has been aliased - replace the param name
                final String as = referredParameterAttributes.get("as");
                // Only the map key changes; the parameter keeps its own name, so the called
                // template sees it under the alias.
                if (as != null)
                {
                    paramName = as;
                }

                templateCallerReferences.put(paramName, referencedParam.getSecond());
            }
        }

        return templateCallerReferences;
    }

    /**
     * Finds a parameter or creates it if it is not found with the supplied information
     * 
     * @param classificationAttrs
     *            classification attributes applicable to this parameter
     * @param paramNode
     *            the node for this parameter tag
     * @param paramName
     *            a default name for this parameter
     * @param parentParam
     *            the current parent parameter
     * @param orphanedParameters
     *            a list of scope parameters associated with the parameter to be created
     * @param rootParameter
     *            the current root parameter
     * @param loggingManager
     *            the current logging manager
     * @return a pair of the parameter name and the parameter
     * @throws ParameterCreationException
     * @throws ParameterParsingException
     */
    public static Pair<String, Parameter> extractParameter(
        Map<String, Set<String>> classificationAttrs, ParsedNode paramNode, String paramName,
        ParentParameter parentParam, List<ParameterScopeRecord> orphanedParameters,
        ParentParameter rootParameter, ScopeParentParameter templateRootParameter,
        Map<String, Parameter> templateReferencedParameters, ParameterFactory parameterFactory,
        LoggingManager loggingManager) throws ParameterParsingException, ParameterCreationException
    {
        // The node name is used as the parameter type.
        return extractParameter(classificationAttrs, paramNode.getNodeName(),
            paramNode.getAttributes(), paramName, parentParam, orphanedParameters, rootParameter,
            templateRootParameter, templateReferencedParameters, parameterFactory, loggingManager);
    }

    /**
     * Find a parameter defined by this node, including referenced parameters
     * 
     * @param paramNode
     *            the node tag
     * @param paramName
     *            for predefined parameter types
     * @param parentParam
     *            the current parent parameter
     * @param rootParameter
     *            the current root parameter
     * @param templateRootParameter
     *            the current template root parameter if there is one
     * @param parameterFactory
     *            the parameter factory to use
     * @return a pair of the parameter name and the parameter
     * @throws ParameterCreationException
     */
    public static Pair<String, Parameter> findParameter(ParsedNode paramNode, String paramName,
        ParentParameter parentParam, ParentParameter rootParameter,
        ScopeParentParameter templateRootParameter,
        Map<String, Parameter> templateReferencedParameters, ParameterFactory parameterFactory)
        throws ParameterParsingException, ParameterCreationException
    {
        return findParameter(paramNode.getNodeName(), paramNode.getAttributes(), paramName,
            parentParam, rootParameter, templateRootParameter, templateReferencedParameters,
            parameterFactory);
    }

    /**
     * Attempts to find a parameter from the scope
     * 
     * @param scope
     *            the scope specified in the parameter
     * @param paramName
     *            the name to search for
     * @param parentParam
     *            the current parent parameter
     * @param rootParameter
     *            the current root parameter
     * @param templateRootParameter
     *            the current template root parameter if any
     * @return the parameter if found
     */
    public static Parameter findParameterFromScope(final String scope, String paramName,
        final ParentParameter parentParam, final ParentParameter rootParameter,
        final ScopeParentParameter templateRootParameter,
        Map<String, Parameter> templateReferencedParameters)
    {
        // The tree is searched before the caller's referenced parameters, so a local parameter
        // hides a referenced one of the same name.
        Parameter param =
            getParameterFromScope(scope, paramName, parentParam, rootParameter,
                templateRootParameter);

        // we still haven't found it, so have a look at the referenced ones
        if (param == null)
        {
            param =
                getReferencedParameterFromScope(scope, paramName, parentParam,
                    templateRootParameter, templateReferencedParameters);
        }

        return param;
    }

    /**
     * Attempts to find a parameter from the supplied parsed information
     * 
     * @param type
     *            the type defined by the parameter tag
     * @param paramNodeAttributes
     *            the attributes from the node
     * @param paramName
     *            the default name for this parameter used for predefined parameter types
     * @param parentParam
     *            the current parent parameter
     * @param rootParameter
     *            the current root parameter
     * @param templateRootParameter
     *            the current template root parameter if any
     * @param parameterFactory
     *            the parameter factory
     * @return a pair of the parameter name and the parameter, if found
     */
    public static Pair<String, Parameter> findParameter(String type,
        Map<String, String> paramNodeAttributes, String paramName,
        final ParentParameter parentParam, final ParentParameter rootParameter,
        final ScopeParentParameter templateRootParameter,
        final Map<String, Parameter> templateReferencedParameters,
        final ParameterFactory parameterFactory) throws ParameterParsingException
    {
        // see if parameter exists - if so we have already resolved it
        Parameter param = null;
        // The same scope attribute applies to both lookups below.
        final String scope = paramNodeAttributes.get("scope");
        String name = null;
        // First try the tag itself as the type, but only when a default name is supplied.
        if (parameterFactory.canCreateParameterType(type) && paramName != null)
        {
            name = paramName;
            param =
                findParameterFromScope(scope, paramName, parentParam, rootParameter,
                    templateRootParameter, templateReferencedParameters);
        }

        // Otherwise any attribute whose key the factory accepts is read as type=name, e.g. K="v"
        // looks up "v". The first key, in the map's iteration order, that finds a parameter wins.
        if (param == null)
        {
            // parameter type could also be a defined text attribute
            for (Map.Entry<String, String> entry : paramNodeAttributes.entrySet())
            {
                // test a parameter is available
                if (parameterFactory.canCreateParameterType(entry.getKey()))
                {
                    // yes, get or create the parameter
                    name = paramNodeAttributes.get(entry.getKey());
                    type = entry.getKey();

                    param =
                        findParameterFromScope(scope, name, parentParam, rootParameter,
                            templateRootParameter, templateReferencedParameters);

                    if (param != null)
                    {
                        break;
                    }
                }
            }
        }

        // Never null. The second value is null when nothing was found; the first is then the last
        // name tried, or null if no type matched.
        return new Pair<String, Parameter>(name, param);
    }

    /**
     * Attempts to extract the parameter from the supplied parsed information
     * 
     * @param type
     *            the type defined by the parameter tag
     * @param paramNodeAttributes
     *            the attributes from the node
     * @param paramName
     *            the default name for this parameter used for predefined parameter types
     * @param parentParam
     *            the current parent parameter
     * @param orphanedParameters
     *            a list of to add parameters to if we could not find a scope for them
     * @param rootParameter
     *            the current root parameter
     * @param templateRootParameter
     *            the current template root parameter if any
     * @param templateReferencedParameters
     *            the current referenced paramaters for this subtemplates
     * @param parameterFactory
     *            the parameter factory
     * @return a pair of the parameter name and the parameter
     */
    public static Pair<String, Parameter> extractParameter(
        Map<String, Set<String>> classificationAttrs, String type,
        Map<String, String> paramNodeAttributes, String paramName,
        final ParentParameter parentParam, List<ParameterScopeRecord> orphanedParameters,
        final ParentParameter rootParameter, final ScopeParentParameter templateRootParameter,
        final Map<String, Parameter> templateReferencedParameters,
        final ParameterFactory parameterFactory, final LoggingManager loggingManager)
        throws ParameterParsingException, ParameterCreationException
    {
        Pair<String, Parameter> nameParamPair =
            findParameter(type, paramNodeAttributes, paramName, parentParam, rootParameter,
                templateRootParameter, templateReferencedParameters, parameterFactory);

        // we have already resolved it
        Parameter param = nameParamPair.getSecond();
        // An existing parameter is reused instead of recreated, so repeated declarations with the
        // same name and scope share one instance and must agree on attributes.
        if (param != null)
        {
            // validate it matches all the attributes we have been supplied with
            if (!param.validateMatchesAttributes(paramNodeAttributes))
            {
                final ParameterParsingException theParamParsingException =
                    new ParameterParsingException(paramNodeAttributes,
                        "Parameter attributes clash with existing parameter of the same name and scope!");

                if (loggingManager.canLog())
                {
                    loggingManager
                        .getLogger()
                        .error(
                            "Parameter "
                                + param.getName()
                                + " could not be parsed as it matches a parameter of the same name and scope but with conflicting attributes",
                            theParamParsingException);
                }

                throw theParamParsingException;
            }

            return nameParamPair;
        }

        String name = null;

        // if we expected to find this parameter as a reference in a call, then by
        // definition it does not exist if we got here
        if ("true".equals(paramNodeAttributes.get("referenced")))
        {
            final ParameterParsingException theParamParsingException =
                new ParameterParsingException(paramNodeAttributes,
                    "Referenced parameter does not exist in the calling template!");

            if (loggingManager.canLog())
            {
                loggingManager.getLogger().error("Referenced paremeter " + paramName + " does not exist",
                    theParamParsingException);
            }

            throw theParamParsingException;
        }

        // The tag name with the default name is only a fallback; a matching attribute below
        // overrides it.
        if (parameterFactory.canCreateParameterType(type) && paramName != null)
        {
            name = paramName;
        }

        // Unlike findParameter, this takes the first accepted attribute key even when the tag
        // itself is a valid type.
        for (Map.Entry<String, String> entry : paramNodeAttributes.entrySet())
        {
            // test a parameter is available
            if (parameterFactory.canCreateParameterType(entry.getKey()))
            {
                // yes, create the parameter
                name = paramNodeAttributes.get(entry.getKey());
                type = entry.getKey();
                break;
            }
        }

        // If neither the tag nor any attribute is a creatable type, nothing is created and the
        // pair holds a null parameter.
        if (parameterFactory.canCreateParameterType(type))
        {
            // create the parameter
            param = parameterFactory.createParameter(type, name, paramNodeAttributes, classificationAttrs);

            // put it in the tree - it also might not exist yet (e.g. if we have constructs
            // outside of a scope parameter tag, so only attempt to add it it we have a
            // location
            addParameterToScope(paramNodeAttributes.get("scope"), parentParam, param,
                orphanedParameters,
                (templateRootParameter == null) ? rootParameter : templateRootParameter);
        }

        return new Pair<String, Parameter>(name, param);
    }

    /**
     * Gets the parent parameter from a scope defined by the scope attribute
     * 
     * @param scope
     *            the scope defined by the parameter
     * @param parentParam
     *            the current parent parameter
     * @param rootParam
     *            the current root parameter
     * @return the parent parameter specified by the scope
     */
    public static ParentParameter getParentParameterFromScope(String scope,
        final ParentParameter parentParam, final ParentParameter rootParam)
    {
        // With no scope the current parent is returned as is, even if null; there is no fallback
        // to the root here.
        if (scope != null)
        {
            // scope attribute set
            final StringTokenizer scopeTokenizer = new StringTokenizer(scope, ".", false);

            // where are we now?
            ParentParameter currentParentParameter = (parentParam != null) ? parentParam : rootParam;
            // Dot-separated path: "root.a.b" goes to the root, then to child a, then to child b.
            // Empty segments are skipped, and "" returns the start point.
            while (scopeTokenizer.hasMoreElements() && currentParentParameter != null)
            {
                String token = scopeTokenizer.nextToken();

                // handle a reference to root
                if ("root".equals(token))
                {
                    // "root" is allowed in any segment and restarts the walk from the root.
                    currentParentParameter = rootParam;
                }
                else
                {
                    final Parameter nextParameter = currentParentParameter.getChildParameter(token);

                    // cannot find parameter
                    currentParentParameter = null;

                    Parameter scopeParam = nextParameter;
                    // A loop parameter is entered through its first element, so the rest of the
                    // path resolves against that element. A loop with no children is entered only
                    // if it is itself a parent parameter.
                    if (LoopParameter.class.isInstance(nextParameter)
                        && ((LoopParameter) nextParameter).hasChildren())
                    {
                        // use one of its children as the default
                        scopeParam = ((LoopParameter) nextParameter).getParameters().get(0);
                    }

                    if (ParentParameter.class.isInstance(scopeParam))
                    {
                        currentParentParameter = (ParentParameter) scopeParam;
                    }
                }
            }

            // return exactly where we ended up
            return currentParentParameter;
        }

        return parentParam;
    }

    /**
     * Attaches param under its scope, or records it as an orphan with its original scope and
     * parent so it can be placed later.
     */
    public static void addParameterToScope(String scope, ParentParameter parentParam,
        Parameter param, List<ParameterScopeRecord> orphanedParameters,ParentParameter templateRootParameter)
    {
        // The last argument serves as the root for "root" segments.
        ParentParameter parentParameter = getParentParameterFromScope(scope, parentParam, templateRootParameter);
        
        if (parentParameter != null)
        {
            parentParameter.addChildParameter(param);
        }
        else if (orphanedParameters != null)
        {
            // With a null orphan list, a parameter whose scope cannot be resolved is attached
            // nowhere.
            orphanedParameters.add(new ParameterScopeRecord(param, scope, parentParam));
        }

    }

    /**
     * Gets a parameter from a scope defined by the scope attribute, from referenced
     * parameters
     * 
     * @param scope
     *            the scope defined by the parameter
     * @param parentParam
     *            the current parent parameter
     * @param templateRootParameter
     *            the root parameter
     * @return the parameter specified by the scope - null if it does not reference an
     *         expected parameter
     */
    public static Parameter getReferencedParameterFromScope(String scope, String name,
        final ParentParameter parentParam, final ScopeParentParameter templateRootParameter,
        Map<String, Parameter> templateReferencedParameters)
    {
        Parameter referencedParameter = null;

        // Referenced parameters only apply inside a subtemplate, where both the template root and
        // the caller's references exist.
        if (templateRootParameter != null && templateReferencedParameters != null)
        {
            if (scope != null)
            {
                // looking from a specific part of the tree, so can lookup to see
                // if we are expecting this
                if (scope.equals("root"))
                {
                    referencedParameter = templateReferencedParameters.get(name);
                }
                else
                {
                    // The first segment names a referenced parameter. The rest of the path is
                    // walked from it, with "root" segments jumping to the template root. For
                    // example, scope "order.lines" finds referenced "order", then its child
                    // "lines", then the named child.
                    String referencedName = scope;
                    int sepPos = scope.indexOf('.');
                    if (sepPos != -1)
                    {
                        referencedName = scope.substring(0, sepPos);
                    }
                    Parameter referencedScopeParameter = templateReferencedParameters.get(referencedName);
                    if (referencedScopeParameter != null && sepPos != -1)
                    {
                        String remainingScope = scope.substring(sepPos + 1);
                        if (ParentParameter.class.isInstance(referencedScopeParameter))
                        {
                            referencedScopeParameter =
                                getParentParameterFromScope(remainingScope,
                                    (ParentParameter) referencedScopeParameter, templateRootParameter);
                        }
                    }
                    // The name is looked up as a child of the resolved scope. A scope that does
                    // not end at a parent parameter yields null.
                    if (referencedScopeParameter != null && ParentParameter.class.isInstance(referencedScopeParameter))
                    {
                        referencedParameter =
                            ((ParentParameter) referencedScopeParameter).getChildParameter(name);
                    }
                }
            }
            else if (parentParam.equals(templateRootParameter))
            {
                // looking in the root of the tree, so this can be lookup if we are expecting
                // this
                referencedParameter = templateReferencedParameters.get(name);
            }
        }

        return referencedParameter;
    }

    /**
     * Gets a parameter from a scope defined by the scope attribute
     * 
     * @param scope
     *            the scope defined by the parameter
     * @param parentParam
     *            the current parent parameter
     * @param rootParam
     *            the root parameter
     * @param templateRootParameter
     *            the root parameter
     * @return the parameter specified by the scope
     */
    public static Parameter getParameterFromScope(String scope, String name,
        final ParentParameter parentParam, final ParentParameter rootParam,
        final ScopeParentParameter templateRootParameter)
    {
        // Inside a subtemplate its root parameter replaces the global root, so "root" scopes stay
        // within the subtemplate.
        ParentParameter root = templateRootParameter != null ? templateRootParameter : rootParam;
        return getParameterFromRoot(scope, name, parentParam, root);
    }

    /**
     * Gets a parameter from a scope defined by the scope attribute
     * 
     * @param scope
     *            the scope defined by the parameter
     * @param parentParam
     *            the current parent parameter
     * @param rootParam
     *            the root parameter
     * @return the parameter specified by the scope
     */
    public static Parameter getParameterFromRoot(String scope, String name, final ParentParameter parentParam,
        final ParentParameter rootParam)
    {
        // Null when the scope cannot be resolved, or when there is no scope and no current parent.
        final ParentParameter parentParameter = getParentParameterFromScope(scope, parentParam, rootParam);

        if (parentParameter != null)
        {
            return parentParameter.getChildParameter(name);
        }

        return null;
    }
    
    /**
     * Merges two parameter trees that match by class and name. At least one argument must be
     * non-null. param1 and param2 are only read; children are added to the copy being built.
     */
    public static Parameter mergeTrees(Parameter param1, Parameter param2,
            final LoggingManager loggingManager) throws RAREException
    {
        // deal with nulls both ways
        if (param1 == null)
        {
            return param2.copy(loggingManager);
        }
        else if (param2 == null)
        {
            return param1.copy(loggingManager);
        }
        
        final String param1Name = param1.getName();
        final String param2Name = param2.getName();
        
        // Two null names count as equal. A difference in class or name cannot be merged because
        // one would overwrite the other.
        if(!param1.getClass().equals(param2.getClass()) ||
                (!((param1Name == null && param2Name == null) || (param1Name != null && param1Name.equals(param2Name)))))
        {
            // if we discover non-matching parameters, they cannot be merged as one will overwrite the other
            final RAREException exception = new RAREException(
                    "Parameter trees cannot be merged, as incompatible parameters: "
                        + param1.getFullName() + ", " + param2.getFullName());

            if (loggingManager.canLog())
            {
                loggingManager.getLogger().error("Error merging parameter trees as parameters "+ param1Name + " conflict", exception);
            }
            
            throw exception;
        }
        else if(ParentParameter.class.isInstance(param1))
        {
            // if they are the same type and name, then we can merge again if both are not primitive
            final ParentParameter parentCopy = ((ParentParameter)param1).shallowCopy(true, loggingManager);
            
            if (((ParentParameter)param1).hasChildren())
            {
                final List<Parameter> childParameters = ((ParentParameter)param1).getParameters();
                // param1's children come first in their order, each merged with param2's child of
                // the same name. param2-only children are appended afterwards. For example, [a, b]
                // and [b, c] give [a, merge(b, b), c].
                for(Parameter childParameter : childParameters)
                {
                    // check if the same name exists in param2 and recursively merge subtree recursively
                    final Parameter matchingChildParam = ((ParentParameter)param2).getChildParameter(childParameter.getName());
                    
                    final Parameter childParamCopy;
                    if (matchingChildParam != null)
                    {
                        childParamCopy = mergeTrees(childParameter, matchingChildParam, loggingManager);
                    }
                    else
                    {
                        childParamCopy = childParameter.copy(loggingManager);
                    }
                    parentCopy.addChildParameter(childParamCopy);
                }
            }
            
            if (((ParentParameter)param2).hasChildren())
            {
                final List<Parameter> childParameters = ((ParentParameter)param2).getParameters();
                for (Parameter childParameter : childParameters)
                {
                    // Children already merged in the first loop are skipped so they are not added
                    // twice.
                    if (((ParentParameter) param1).getChildParameter(childParameter.getName()) == null)
                    {
                        parentCopy.addChildParameter(childParameter.copy(loggingManager));
                    }
                }
            }

            return parentCopy;
        }
        else
        {
            // same type and name but not a parent parameter, so just copy the first
            return param1.copy(loggingManager);
        }
    }
}
