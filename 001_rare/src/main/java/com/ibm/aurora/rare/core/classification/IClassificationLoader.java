package com.ibm.aurora.rare.core.classification;

import com.ibm.aurora.rare.core.exception.RAREException;

import java.io.IOException;
import java.util.Set;

/**
 * Defines responsibilities of a classification loader. The job of a classification loader is to
 * take the distinct classifications and merge them together into a single classification.
 *
 */
public interface IClassificationLoader
{
  /**
   * Load the classifications into a single classification. Classification type and version must be validated
   * here.
   *
   * @param classifications Classifications to merge.
   * @return merged classification.
   * @throws IOException Thrown if fails to load classifications.
   */
  IClassification load(Set<IClassification> classifications) throws IOException, RAREException;
}
