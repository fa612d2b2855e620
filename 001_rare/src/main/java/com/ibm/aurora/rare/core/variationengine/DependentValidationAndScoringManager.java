/*
 * Sorts the parameters returned by a tree root into two dependents descriptors, one for validation
 * and one for scoring, when the object is constructed. Each parameter is tested against the
 * validation interface first, then the scorable one. It is added only if it is a
 * DependentParameter that reports itself dependent. The accessors return the descriptors built
 * then.
 */
package com.ibm.aurora.rare.core.variationengine;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.parameter.DependentParameter;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.ParentParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IScorableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IValidationParameter;
import com.ibm.aurora.rare.core.variationengine.descriptors.MultiDependentsDescriptor;

/***********************************************
 * This class implements a facility to control and administer dependencies of output scoring and validation.  
 *
 */
public class DependentValidationAndScoringManager 
{
	/***********************************************
	 * Constructor
	 * 
	 */
	public DependentValidationAndScoringManager(IVariationsInitializationHandle initializationHandle, ParentParameter treeRoot)
	{
		//Set up the descriptors
		mValidationParameters = new MultiDependentsDescriptor(initializationHandle);
		mScoringParameters    = new MultiDependentsDescriptor(initializationHandle);
		
		//Populate the descriptors
		if(treeRoot.hasChildren())
		{
			for(Parameter param : treeRoot.getParameters())
			{
				// A parameter that implements both interfaces goes only to validation, because the
				// else-if skips the scoring test.
				if(IValidationParameter.class.isInstance(param))
				{
					addIfDependent(param, mValidationParameters);
				}
				else if(IScorableParameter.class.isInstance(param))
				{
					addIfDependent(param, mScoringParameters);
				}
			}
		}
	}
	
	/***********************************************
	 * Handle dependency processing to add to descriptors as necessary
	 * 
	 */
	private void addIfDependent(Parameter param, MultiDependentsDescriptor descriptor)
	{
		// Parameters that are not DependentParameter instances are skipped without error.
		if(DependentParameter.class.isInstance(param))
		{
			DependentParameter dependentParam = (DependentParameter)param;
			// Being the right type is not enough; only parameters whose isDependent returns true
			// are recorded.
			if(dependentParam.isDependent())
			{
				descriptor.addDependentParameter(dependentParam);
			}
		}
	}
	
	/***********************************************
	 * Accessor
	 * 
	 */
	public MultiDependentsDescriptor getValidationDescriptor()
	{
		return mValidationParameters;
	}
	
	/***********************************************
	 * Accessor
	 * 
	 */
	public MultiDependentsDescriptor getScoringDescriptor()
	{
		return mScoringParameters;
	}
	
	
	//Variables
	//
	private MultiDependentsDescriptor mValidationParameters;
	private MultiDependentsDescriptor mScoringParameters;
}
