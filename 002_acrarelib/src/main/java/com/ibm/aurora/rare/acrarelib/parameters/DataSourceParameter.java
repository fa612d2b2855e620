package com.ibm.aurora.rare.acrarelib.parameters;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.acrarelib.input.ACInputManager;
import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IResolvableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IValueParameter;

import java.util.Map;

/**
 * 
 * A parameter for data source name. 
 *
 * The data source name parameter looks like:
 * <Parameter policiesRef="#aPParamPolicy_Left_DataSource#" name="aparam_datasource_name" type="datasource" value="None">
 * 		<Binding policiesRef="#aBindingPolicy_Parameter#" name="TestRollupScopeBinding">
 * 			<Scope value="rollup"/>
 * 		</Binding>
 * </Parameter>
 */

public class DataSourceParameter extends Parameter implements IValueParameter, IResolvableParameter
{
   public static final String TYPE = "datasource";

   public DataSourceParameter(String parameterName, 
                       Map<String, String> parameterAttributes) throws ParameterCreationException 
	{
		super(parameterName, parameterAttributes);
		
	}
	
	/**
	 * Copy constructor
	 *
	 * @param other  source
	 */	
   public DataSourceParameter(DataSourceParameter other)
   {
      super(other);
      msDataSourceName = other.msDataSourceName;
      mbIsResolved = other.mbIsResolved;
   }

	@Override
	protected Parameter copyImpl() throws ParameterCreationException 
	{
		DataSourceParameter newParam = new DataSourceParameter(this);		
		return newParam;
	}

	/**
	 * Returns the string representation of the parameter   
	 * 
	 * @return value
	 */
	@Override
	public String valueToString() 
	{
		return msDataSourceName;
	}

   @Override
   public void resolve(IVariationsInitializationHandle handle, InputScopeObject scopeObject)
   {
      // resolution just sets the data source name taken from the input manager
      ACInputManager im = (ACInputManager) scopeObject.getInputManager();
      msDataSourceName = im.getDataSourceName();  
      mbIsResolved = true;
   }

   /**
    * Return true iff the parameter has been resolved
    * 
    * @return true if resolved
    */
   @Override
   public boolean isResolved()
   {
      return mbIsResolved;
   }

   /*
    * True iff the data source name has been resolved 
    */
   private boolean mbIsResolved = false;
   
   /*
    * Data source name for the resolved parameter
    */
   private String msDataSourceName  = null;
	
}
