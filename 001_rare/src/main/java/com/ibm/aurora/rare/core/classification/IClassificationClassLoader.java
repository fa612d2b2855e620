package com.ibm.aurora.rare.core.classification;

import com.ibm.aurora.rare.core.exception.RAREException;

import java.util.List;

import org.dom4j.Element;

/**
 * Allows for loading of classification classes.
 *
 */
public interface IClassificationClassLoader 
{
  /**
   * Load classification class from provided XML
   *
   * @param aElmtRoot Root element to load from.
   * @return Loaded classification class, or null (if not abstract) if the type information is invalid.
   * @throws RAREException 
   */
  IClassificationClass load(Element aElmtRoot) throws RAREException;

  
  /**
   * Load classification class from provided XML
   *
   * @param aElmtRoot Root element to load from.
   * @return Loaded classification class, or null (if not abstract) if the type information is invalid.
   * @throws RAREException 
   */
  IClassificationClass load(List<IClassificationClass> baseClasses,
                            List<IClassificationClass> usedClasses,
                            Element aElmtRoot) throws RAREException;

}
