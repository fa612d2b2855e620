/*
 * Supplies a library description with no classification stream and no rules, and only a fixed set
 * of parameter factories. The has methods report that combination, so code that reads this library
 * would look only at the factories. Each factory is keyed by a parameter type name and builds one
 * parameter kind from the parameter's name alone, ignoring its attribute map; the rules library
 * argument is not read.
 */
package com.ibm.aurora.rare.core;

import com.ibm.aurora.rare.IClassificationStreamer;
import com.ibm.aurora.rare.IIndividualParameterFactory;
import com.ibm.aurora.rare.IRARELibrary;
import com.ibm.aurora.rare.core.parameter.LoopParameter;
import com.ibm.aurora.rare.core.parameter.MultiVariableParameter;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.ParentParameter;
import com.ibm.aurora.rare.core.parameter.VariableParameter;
import com.ibm.aurora.rare.core.parameter.VariationParameter;
import com.ibm.aurora.rare.core.rule.RulesLibrary;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class RARELibrary implements IRARELibrary
{

	/**
	 * Returns null, which matches hasClassification returning false.
	 */
	@Override
	public IClassificationStreamer getClassificationStreamer()
	{
		return null;
	}

	/**
	 * Returns null, which matches hasRules returning false.
	 */
	@Override
	public InputStream getRules()
	{
		return null;
	}

	/**
	 * Builds a new map on each call, with five entries mapping type names to factories for
	 * variable, variation, multi-variable, parent and loop parameters.
	 */
	@Override
	public Map<String, IIndividualParameterFactory> getParameterFactories(RulesLibrary rulesLibrary) 
    {
        Map<String, IIndividualParameterFactory> parameterFactories = new HashMap<String, IIndividualParameterFactory>();
		
		// The "variations" key builds a VariableParameter, while the singular "variation" key
		// below builds a VariationParameter.
		parameterFactories.put("variations", new IIndividualParameterFactory()
    	                                           {
                                                    		@Override
                                                    		public Parameter createVisParameter(
                                                    				String name,
                                                    				Map<String, String> attributes)
                                                    		{
                                                    			return new VariableParameter(name);
                                                    		}
    	                                           }
							);
	    
		parameterFactories.put("variation", new IIndividualParameterFactory()
												   {
														@Override
														public Parameter createVisParameter(
																String name,
																Map<String, String> attributes)
														{
															return new VariationParameter(name);
														}
												   }
							);
		
		parameterFactories.put("multivariation", new IIndividualParameterFactory()
												   {
														@Override
														public Parameter createVisParameter(
																String name,
																Map<String, String> attributes)
														{
															return new MultiVariableParameter(name);
														}
												   }
							);
		
		parameterFactories.put("parent", new IIndividualParameterFactory()
												   {
														@Override
														public Parameter createVisParameter(
																String name,
																Map<String, String> attributes)
														{
															return new ParentParameter(name);
														}
												   }
							);
		parameterFactories.put("loop", new IIndividualParameterFactory()
												{
														@Override
														public Parameter createVisParameter(
																String name,
																Map<String, String> attributes)
														{
															return new LoopParameter(name);
														}
												   }
							);
        // Callers receive a fresh map they may change without affecting later calls.
        return parameterFactories;
    }

	@Override
	public boolean hasClassification()
	{
	    return false;
	}

	@Override
	public boolean hasRules()
	{
		return false;
	}

	@Override
	public boolean hasParameterFactories()
	{
		// The only true flag, paired with getParameterFactories returning a non-empty map.
		return true;
	}

}
