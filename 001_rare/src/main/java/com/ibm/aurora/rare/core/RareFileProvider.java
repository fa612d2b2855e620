package com.ibm.aurora.rare.core;

import com.ibm.aurora.rare.IIndividualParameterFactory;

import java.util.Map;

/**
 * The purpose of this class is to ignore having to use Libraries in iAmi that can be configured
 * differently depending on the project that we are working on.
 *
 */
public class RareFileProvider extends RAREProvider 
{
  public RareFileProvider(String classificationPath, String templateDirPath, String rulesPath, Map<String, IIndividualParameterFactory> parameterFactories) 
  {
    mClassificationPath = classificationPath;
    mTemplateDirPath = templateDirPath;
    mRulesPath = rulesPath;
    mParameterFactories = parameterFactories;
  }

  
  @Override
  protected void addLibraries() throws Exception 
  {
    super.addLibraries();
    
    // Dynamic file-based libraries also must be added.
    addLibrary(new RAREFileLibrary(mClassificationPath, mTemplateDirPath, mRulesPath, mParameterFactories));
  }

  
  private final String mClassificationPath;
  private final String mTemplateDirPath;
  private final String mRulesPath;
  private final Map<String, IIndividualParameterFactory> mParameterFactories;
}
