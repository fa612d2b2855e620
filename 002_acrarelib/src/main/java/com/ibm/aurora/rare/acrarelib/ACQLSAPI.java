package com.ibm.aurora.rare.acrarelib;

import com.ibm.aurora.rare.acrarelib.api.ACParameters;
import com.ibm.aurora.rare.acrarelib.api.IAnswerCoach;
import com.ibm.aurora.rare.acrarelib.api.impl.ACRAREImpl;
import com.ibm.aurora.rare.acrarelib.api.impl.Parameters;
import com.ibm.aurora.rare.acrarelib.lib.ACRAREQLSProvider;
import com.ibm.aurora.rare.logging.ILogger;

public class ACQLSAPI 
{
	//Prevents instantiation of this class
	protected ACQLSAPI()
	{
		throw new RuntimeException("Invalid class instantiation: " + ACQLSAPI.class.getSimpleName());
	}
	
	/**
	 * Creates a new IAnswerCoach instance backed by a RARE engine and a QLS Provider
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public static IAnswerCoach getInstance(Parameters params) throws Exception
	{
		ILogger logger = ACParameters.PARAMETER_RARE_LOGGER.getValue(params);
		return new ACRAREImpl(
				new ACRAREQLSProvider(params).getRARE(logger),
				params);
	}
}
