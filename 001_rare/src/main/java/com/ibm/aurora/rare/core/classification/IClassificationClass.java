package com.ibm.aurora.rare.core.classification;

import com.ibm.aurora.rare.core.parameter.ScopeParentParameter;
import com.ibm.aurora.rare.core.template.Template;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Encapsulates a classification class (which represents a Configuration or ImageFamily) from
 * a Classification file.
 *
 */
public interface IClassificationClass
{
  /**
   * Get the classification type.
   * (e.g. Configuration or ImageFamily).
   *
   * @return The type.
   */
  Object getType();


  /**
   * Get the classification name
   * (e.g. ram_pcie_xb).
   *
   * @return The name.
   */
  String getName();


  /**
   * Whether this class is abstract or not.
   *
   * @return Returns true if this class is abstract.
   */
  boolean isAbstract();


  /**
   * Get the common multi-valued attributes associated with this classification from the classification file.
   * 
   * These are named sets of strings associated with this classification that the input files can declare via choice attributes.
   * They are organized into a map of names with values as a Set of Strings.
   *
   * @return common multi-valued attributes associated with this classification obtained from the classification file.
   */
  Map<String, Set<String>> getAttributes();
  
  
  /**
   * Gets whether a certain output is resolvable given the classifications templates.
   *
   * @param output Output to test (if null then any output).
   * @return True if output is resolvable (or there is some output if null output given).
   */
  boolean isResolvable(String output);
  

  /**
   * Get the parameter tree for this classification class.
   *
   * @return The parameter tree.
   */
  ScopeParentParameter getParameterTree();


  /**
   * Get an iterator over the templates associated with this classification.
   *
   * @return Iterator over templates.
   */
  Iterable<Template> getTemplates();

  
  /**
   * Get the template with the name or null if no such template.
   *
   * @param name Name of template to lookup.
   * @return Template or null.
   */
  Template getTemplate(String name);

  
  /**
   * @return The {@link IClassificationClassLoader} that loaded this classification class.
   */
  IClassificationClassLoader getClassificationClassLoader();
  
  
  /**
   * @return This {@link IClassificationClass} represents a class in a resolution order with the base defining parent ClassificationClass (if available).
   */
  List<IClassificationClass> getBaseClassificationClasses();
  
  
  /**
   * @return This {@link IClassificationClass} represents a class in a resolution order with only the ClassificationClasses that we need to use for dependencies
   * between libraries and parent libraries.
   */
  List<IClassificationClass> getUsedClassificationClasses();
  
  
  /**
   * @param attributes a Map of String name and value set of Strings.
   * @return true if the classification class satisfies the attributes requirements. 
   */
  boolean satisfiesAttributeFilters(Map<String, Set<String>> attributes);

  
  /**
   * @param resolvableOutputTagFilter {@link Set} of resolvable outputs.
   * @return true if the classification class satisfies the resolvable output requirements. 
   */
  boolean satisfiesOutputFilters(Set<String> resolvableOutputTagFilter);
}
