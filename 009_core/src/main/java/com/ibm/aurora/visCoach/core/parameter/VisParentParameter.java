package com.ibm.aurora.visCoach.core.parameter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * VisParentParameter is the base representation of a container tag element within the parameter tree.
 * 
 *
 */
public class VisParentParameter extends VisParameter {
	
	public static final String type = "parent";
	
	public VisParentParameter(String name) 
	{
		super(name);
	}
	
	/**
	 * VisParentParameter deep copy constructor
	 * @param parameter
	 * @throws VisCoachParameterCreationException 
	 */
	public VisParentParameter(VisParentParameter parameter) throws VisCoachParameterCreationException
	{
		super(parameter);
		
		if (parameter.childList != null)
		{
			copyChildrenFromParameter(parameter);
		}
	}
	
	/**
	 * VisParentParameter shallow copy constructor
	 * @param parameter
	 * @param shallow whether to do a shallow (parameter tree doesn't copy children) or deep copy (parameter tree is copied) 
	 * @throws VisCoachParameterCreationException 
	 */
	public VisParentParameter(VisParentParameter parameter, boolean shallow) throws VisCoachParameterCreationException
	{
		super(parameter);
		
		if (!shallow) 
		{
			if (parameter.childList != null)
			{
				copyChildrenFromParameter(parameter);
			}
		}
	}

	/**
	 * Adds copies of the children of a parameter.  
	 * @param parameter
	 */
	private void copyChildrenFromParameter(VisParentParameter parameter) throws VisCoachParameterCreationException 
	{
		for (VisParameter param : parameter.childList)
		{
			addChildParameter(VisParentParameter.getCopyOfParameter(param));
		}
	}
	
	public void addChildParameters(List<VisParameter> params)
	{
		for (VisParameter param : params)
		{
			addChildParameter(param);
		}
	}
	
	public void addChildParameterCopies(List<VisParameter> params) throws VisCoachParameterCreationException
	{
		for (VisParameter param : params)
		{
			addChildParameterCopy(param);
		}
	}
	
	public void addChildParameter(VisParameter param)
	{
		if (children == null) 
		{
			children = new HashMap<String, VisParameter>();
			childList = new ArrayList<VisParameter>();
		}
		
		// The map keeps only the first parameter for a given name; the list keeps all of them.
		if (!children.containsKey(param.getName()))
			children.put(param.getName(), param);
		
		childList.add(param);
	}
	
	public void addChildParameterCopy(VisParameter param) throws VisCoachParameterCreationException
	{
		addChildParameter(VisParentParameter.getCopyOfParameter(param));
	}

	public VisParameter getChildParameter(String name)
	{
		if (children != null)
		{
			return children.get(name);
		}
		
		return null;
	}
	
	// TODO: Interlock this better with the child Map
	public List<VisParameter> getParameters() 
	{
		// The list keeps the children in insertion order
		return childList;
	}

	public void clearChildParameters()
	{
		children = null;
		childList = null;
	}
	
	public int getNumChildren()
	{
		if (childList != null)
			return childList.size();
		
		return 0;
	}
	
	public boolean hasChildren()
	{
		return (getNumChildren() > 0);
	}
	
	/**
	 * Develop a copy of a parameter, doing a deep or shallow copy depending on what is actually needed.
	 * @param parameter
	 * @return
	 * @throws VisCoachParameterCreationException
	 */
	public static VisParameter getCopyOfParameter(VisParameter parameter) throws VisCoachParameterCreationException
	{
		if (VisParentParameter.class.isInstance(parameter))
		{
			return getCopyOfParameter(parameter, false);
		}
		else
		{
			return VisParameter.getCopyOfParameter(parameter);
		}
	}
	
	/**
	 * Develop a copy of a parameter, either deep or shallow.  Deep copies go through the ParameterGraphCopier so shared nodes stay shared.
	 * @param parameter
	 * @param shallow
	 * @return
	 * @throws VisCoachParameterCreationException
	 */
	public static VisParentParameter getCopyOfParameter(VisParameter parameter, boolean shallow) throws VisCoachParameterCreationException
	{
		if (!shallow && VisParentParameter.class.isInstance(parameter))
		{
			return ParameterGraphCopier.deepCopyParameter((VisParentParameter) parameter);
		}
		else
		{
			VisParentParameter newParameter = null;
			try
			{
				newParameter = (VisParentParameter) parameter.getClass().getConstructor(new Class[]{parameter.getClass(), boolean.class}).newInstance(parameter, shallow);
			}
			catch (IllegalArgumentException e)
			{
				throw new VisCoachParameterCreationException(e.getMessage(), parameter.getName());
			}
			catch (SecurityException e)
			{
				throw new VisCoachParameterCreationException(e.getMessage(), parameter.getName());
			}
			catch (InstantiationException e)
			{
				throw new VisCoachParameterCreationException(e.getMessage(), parameter.getName());
			}
			catch (IllegalAccessException e)
			{
				throw new VisCoachParameterCreationException(e.getMessage(), parameter.getName());
			}
			catch (InvocationTargetException e)
			{
				throw new VisCoachParameterCreationException(e.getMessage(), parameter.getName());
			}
			catch (NoSuchMethodException e)
			{
				throw new VisCoachParameterCreationException(e.getMessage(), parameter.getName());
			}
			
			return newParameter;
		}
	}
	
	protected Map<String, VisParameter> children = null;
	protected List<VisParameter> childList = null;
}
