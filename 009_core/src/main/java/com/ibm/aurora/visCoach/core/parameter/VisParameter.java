/*
 * Base for named parameters. It keeps a name that never changes, makes copies by calling the copy
 * constructor of the runtime class, provides an attribute check that accepts everything by
 * default, and offers a null-safe attribute lookup for subclasses.
 */
package com.ibm.aurora.visCoach.core.parameter;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public abstract class VisParameter {
	
	public static final String type = null;
	
	public VisParameter(String name) {
		_name = name;
	}
	
	public String getName() {
		return _name;
	}
	
	private final String _name;
	
	/**
	 * VisParameter copy constructor
	 * @param parameter
	 */
	public VisParameter(VisParameter parameter)
	{
		_name = parameter._name;
	}
	
	/**
	 * Factory method for creating a copy of a parameter through its copy constructor
	 * @param parameter
	 * @return
	 * @throws VisCoachParameterCreationException
	 */
	public static VisParameter getCopyOfParameter(VisParameter parameter) throws VisCoachParameterCreationException
	{
		VisParameter newParameter = null;
		try
		{
			// getConstructor finds only a public constructor whose single argument is exactly the
			// runtime class, so each concrete subclass needs a public copy constructor of its own
			// type; without one, NoSuchMethodException is wrapped below.
			newParameter = parameter.getClass().getConstructor(new Class[]{parameter.getClass()}).newInstance(parameter);
		}
		catch (IllegalArgumentException e)
		{
			// Each reflective failure is rethrown as a creation error tagged with the parameter's
			// name.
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
	
	/**
	 * Accepts any attributes; subclasses override this to reject mismatches and then chain to
	 * super.
	 */
	public boolean validateMatchesAttributes(Map<String, String> attributes)
	{
		return true;
	}
	
	protected String getAttribute(String name, Map<String, String> attributes)
	{
		// A null attributes map yields null, the same result as a missing key.
		String retVal = null;
		if (attributes != null)
			retVal = attributes.get(name);
		
		return retVal;
	}

}
