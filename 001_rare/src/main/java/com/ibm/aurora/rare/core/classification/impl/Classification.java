/*
 * Holds a version string and a caller-supplied map of classification classes, and answers lookups
 * by type, or by type and name, by scanning the map's values. Both lookups go through
 * getClasses(), so they see the map's contents at call time.
 */
package com.ibm.aurora.rare.core.classification.impl;

import com.ibm.aurora.rare.core.classification.IClassification;
import com.ibm.aurora.rare.core.classification.IClassificationClass;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

/**
 * Implementation of {@link IClassification}.
 *
 */
public class Classification implements IClassification
{
  /**
   * Ctor.
   * 
   * @param version
   * @param classes
   */
  public Classification(String version, Map<String, IClassificationClass> classes)
  {
    mVersion = version;
    mStore = classes;
  }
  
  
  @Override
  public String getVersion()
  {
    return mVersion;
  }
  
  
  @Override
  public Collection<IClassificationClass> getClasses()
  {
    // Map.values() is a live view backed by the stored map.
    return mStore.values();
  }

  
  @Override
  public Collection<IClassificationClass> getClasses(String type)
  {
    // A HashSet gives no ordering and merges classes that are equal.
    Collection<IClassificationClass> classes = new HashSet<IClassificationClass>();
    
    Collection<IClassificationClass> allClasses = getClasses();
    for (IClassificationClass classificationClass : allClasses)
    {
      // Calling equals on the argument means a null type throws, while a class with a null type
      // simply fails to match.
      if (type.equals(classificationClass.getType()))
        classes.add(classificationClass);
    }
    
    return classes;
  }
  

  @Override
  public IClassificationClass getNamedClass(String type, String name)
  {
    // Stays null when nothing matches. If several classes match, the first in the map's iteration
    // order wins.
    IClassificationClass result = null;
    
    Collection<IClassificationClass> allClasses = getClasses();
    for (IClassificationClass classificationClass : allClasses)
    {
      if (type.equals(classificationClass.getType()) && name.equals(classificationClass.getName()))
      {  
        result = classificationClass;
        break;
      }
    }

    return result;
  }
  
  
  /**
   * Keys are never consulted. Lookups compare each value's getType() and getName().
   */
  private final Map<String, IClassificationClass> mStore;
  private final String mVersion;
}
