package com.ibm.aurora.rare.core.classification.impl;

import com.ibm.aurora.rare.core.classification.IClassificationClass;
import com.ibm.aurora.rare.core.classification.IClassificationClassLoader;
import com.ibm.aurora.rare.core.parameter.ScopeParentParameter;
import com.ibm.aurora.rare.core.template.Template;
import com.ibm.aurora.rare.logging.LoggingManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Default implementation of {@link IClassificationClass} interface.
 *
 */
public class ClassificationClass implements IClassificationClass 
{
  private static final Set<String> NON_INHERIT_ATTRIBUTES = new HashSet<String>();


  /**
   * Ctor.
   * 
   * @param baseClassificationClasses The parent base classes in a resolution order (or null if none).
   * @param usedClassificationClasses The classes used for dependencies between libraries.
   * @param classificationClassLoader The {@link IClassificationClassLoader} that loaded this classification class.
   * @param type Classification type (e.g. Configuration or ImageFamily).
   * @param name Classification name (e.g. ram_pcie_xb).
   * @param multiValuedAttributes Attributes associated with this classification class.
   * @param parameterTree Associated parameter tree for the classification class.
   * @param templates The set of templates associated with this classification class.
   * @param isAbstract Whether this classification class is abstract.
   * @param loggingManager Logging manager used to report errors.
   */
  public ClassificationClass(List<IClassificationClass> baseClassificationClasses,
                             List<IClassificationClass> usedClassificationClasses,
                             IClassificationClassLoader classificationClassLoader,
	                         String type,
	                         String name,
	                         Map<String, Set<String>> multiValuedAttributes,
	                         ScopeParentParameter parameterTree,
	                         Map<String,Template> templates,
	                         boolean isAbstract,
	                         LoggingManager loggingManager)
  {
    mBaseClassificationClasses = baseClassificationClasses;
    mUsedClassificationClasses = usedClassificationClasses;
    mClassificationClassLoader = classificationClassLoader;
    mType = type;
    mName = name;
    mParameterTree = parameterTree;
    mTemplates = templates;
    mMultiValuedAttributes = new HashMap<String,Set<String>>(multiValuedAttributes);
    mIsAbstract = isAbstract;
    
    // Propagate inherited attributes into this class
    mergeInheritedAttributes(mBaseClassificationClasses, mMultiValuedAttributes);
    mLoggingManager = loggingManager;
  }
  
  
  @Override
  public List<IClassificationClass> getBaseClassificationClasses()
  {
    return mBaseClassificationClasses;
  }
  
  
  @Override
  public List<IClassificationClass> getUsedClassificationClasses()
  {
    return mUsedClassificationClasses;
  }
  
  
  @Override
  public IClassificationClassLoader getClassificationClassLoader()
  {
    return mClassificationClassLoader;
  }

  
  @Override
  public Object getType()
  {
    return mType;
  }


  @Override
  public String getName()
  {
    return mName;
  }

  @Override
  public boolean isAbstract()
  {
    return mIsAbstract;
  }

  @Override
  public Map<String, Set<String>> getAttributes()
  {
    return mMultiValuedAttributes;
  }


  @Override
  public boolean isResolvable(String output)
  {
    if (null == output)
      return !mTemplates.isEmpty();
    
    return mTemplates.containsKey(output);
  }



  @Override
  public ScopeParentParameter getParameterTree()
  {
    return mParameterTree;
  }


  @Override
  public Collection<Template> getTemplates()
  {
    return mTemplates.values();
  }

  
  @Override
  public Template getTemplate(String name)
  {
    return mTemplates.get(name);
  }
  
  
  @Override
  public boolean satisfiesAttributeFilters(Map<String, Set<String>> attributesFilter)
  {
    boolean match = true;
    for (Map.Entry<String,Set<String>> attribute : attributesFilter.entrySet())
    {
      String attributeName = attribute.getKey();
      Set<String> attributeValue = attribute.getValue();
      
      if (null == attributeValue) {
          UnsupportedOperationException exception = new UnsupportedOperationException("Null set of string are not supported (" + attributeName + ')');
          if(mLoggingManager.canLog())
          {
            mLoggingManager.getLogger().error("Attribute " + attributeName + " contains no attribute values", exception);
          }

          throw exception;
      }

      if (!satisfiesAttributeFilter(mMultiValuedAttributes.get(attributeName), attributeValue)) {
          match = false;
          break;
      }
    }
    
    return match;
  }

  
  @Override
  public boolean satisfiesOutputFilters(Set<String> resolvableOutputTagFilter)
  {
    boolean match = false;
    
    if (null != resolvableOutputTagFilter)
    {
      for (String resolvableOutputTag : resolvableOutputTagFilter)
      {
        if (isResolvable(resolvableOutputTag))
        {
  	      match = true;
  	      break;
        }
      }
    }
    else
    {
  	  match = true;
    }
  
    return match;
  }
  
  
  /**
   * Returns whether the provided classification class attributes are "satisfied" by the provided 
   * filter attributes.  Match occurs if at least one of the classification class attribute values are
   * in the filter attributes.
   */
  private static boolean satisfiesAttributeFilter(Set<String> classAttributeValues,
                                                  Set<String> filterAttributeValues)
  {
    boolean matches = false;
    
    if (null != classAttributeValues)
    {
      for (String classAttributeValue : classAttributeValues)
      {
        if (filterAttributeValues.contains(classAttributeValue))
        {
          matches = true;
          break;
        }
      }
    }
    
    return matches;
  }  
  
  
  /**
   * Propagate inherited attributes from each class in classes into the merged attributes.
   * If an attribute is already set, the current classs value is used instead.
   *
   * @param classes List of base classes to inherit attributes from (in order).
   * @param mergedAttrs Merged attributes to populate.
   */
  private static void mergeInheritedAttributes(List<IClassificationClass> classes, Map<String, Set<String>> mergedAttrs) {
    if(classes != null) {
      for(IClassificationClass baseClass : classes) {
        Map<String, Set<String>> attrs = baseClass.getAttributes();
        
        for(Map.Entry<String, Set<String>> entry : attrs.entrySet()) {
          // Don't inherit certain attributes as they only make sense on the referring class.
          if(NON_INHERIT_ATTRIBUTES.contains(entry.getKey())) {
            continue;
          }
          // If the attribute is already set then leave it as we prioritize child classes over ancestors
          if(mergedAttrs.containsKey(entry.getKey())) {
             continue;
          }
          
          mergedAttrs.put(entry.getKey(), entry.getValue());
        }
      }
    }
  }

  @Override
  public String toString() {
    return mType + "-" + mName;
  }

  static {
    NON_INHERIT_ATTRIBUTES.add("abstract");
    NON_INHERIT_ATTRIBUTES.add("extends");
  }
  
  private final List<IClassificationClass> mBaseClassificationClasses;
  private final List<IClassificationClass> mUsedClassificationClasses;
  private final IClassificationClassLoader mClassificationClassLoader;
  private final String mType;
  private final String mName;
  private final ScopeParentParameter mParameterTree;
  private final Map<String,Template> mTemplates;
  private final Map<String, Set<String>> mMultiValuedAttributes;
  private final boolean mIsAbstract;
  private final LoggingManager mLoggingManager;
}
