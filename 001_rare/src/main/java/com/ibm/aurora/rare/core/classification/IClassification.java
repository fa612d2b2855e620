package com.ibm.aurora.rare.core.classification;

import java.util.Collection;

/**
 * Encapsulates a classification.
 *
 */
public interface IClassification 
{
  /**
   * Get the version of this classification.
   * @return Version.
   */
  String getVersion();


  /**
   * Gets the class hierarchy for this Classification.
   *
   * @return The class hierarchy.
   */
  Collection<IClassificationClass> getClasses();


  /**
   * Get all the classes with the specified type.
   * @param type Class type.
   * @return Collection of classes.
   */
  Collection<IClassificationClass> getClasses(String type);


  /**
   * Gets the named classification class with the specified type or null if no such class.
   *
   * @param type Type of the class to lookup.
   * @param name Name of the class to lookup.
   * @return Named class (or null if not found).
   */
  IClassificationClass getNamedClass(String type, String name);
}
