/*
 * Renders a resolved parameter tree as indented text, one line per parameter with its class's
 * simple name, name and logResolution output. writeParameter and writeParameterTree recurse into
 * each other, with children indented four spaces deeper. A set holding the current path of
 * ancestors stops a cycle from recursing forever.
 */
package com.ibm.aurora.rare.core.utils;

import com.ibm.aurora.rare.IClassificationEntry;
import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.VariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.ParentParameter;
import com.ibm.aurora.rare.core.parameter.ScopeParentParameter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TreeWriter {

    private static final String TREE_WRITER_INDENTER = "    ";

    /**
     * Protected constructor
     */
    protected TreeWriter() {

    }

    public static String writeTree(
            IVariationsInitializationHandle handle,
            IClassificationEntry entry) {

        // The cast means any handle other than VariationsInitializationHandle throws
        // ClassCastException.
        ScopeParentParameter tree = ((VariationsInitializationHandle) handle)
                .getResolvedVariationTree(entry.getClassificationId(), entry
                        .getVariationKey());
        return writeTree(tree);
    }

    public static String writeTree(ScopeParentParameter tree) {
        if (tree != null) {
            // Starts at the root with no indentation and an empty set of ancestors.
            return writeParameter("", tree, new HashSet<Parameter>());
        } else {
            return "";
        }
    }

    private static String writeParameterTree(
            String prefix,
            Parameter param,
            Set<Parameter> writtenParameters) {
        String output = "";
        // Leaf parameters, and parents without children, add nothing.
        if ((ParentParameter.class.isInstance(param))
                && (((ParentParameter) param).hasChildren())) {
            List<Parameter> selectedChildren = ((ParentParameter) param)
                    .getParameters();
            for (Parameter parameter : selectedChildren) {
                output += writeParameter(prefix + TREE_WRITER_INDENTER,
                        parameter, writtenParameters);
            }
        }
        return output;
    }

    private static String writeParameter(
            String prefix,
            Parameter param,
            Set<Parameter> writtenParameters) {
        String parameterString = prefix + param.getClass().getSimpleName()
                + ":" + param.getName();
        // A parameter is in the set only while it is an ancestor on the current path, so meeting
        // it again means a cycle.
        if (writtenParameters.contains(param)) {
            parameterString += " [Referenced Ancestor]\n";
        } else {
            try {
                parameterString += param.logResolution();
            } catch (RAREException e) {
                // A failed resolution prints the exception message instead, and the children are
                // still written.
                parameterString += e.getMessage();
            }
            writtenParameters.add(param);
            parameterString += "\n"
                    + writeParameterTree(prefix, param, writtenParameters);
            // Removing it afterwards keeps the set to the current path, so a parameter shared by
            // two branches is written fully in both.
            writtenParameters.remove(param);
        }

        return parameterString;
    }
}
