package com.ibm.aurora.rare.acrarelib;

import com.ibm.aurora.rare.acrarelib.api.ACParameters;
import com.ibm.aurora.rare.acrarelib.api.IAnswerCoach;
import com.ibm.aurora.rare.acrarelib.api.impl.ACRAREImpl;
import com.ibm.aurora.rare.acrarelib.api.impl.Parameters;
import com.ibm.aurora.rare.acrarelib.lib.ACRAREV5Provider;
import com.ibm.aurora.rare.logging.ILogger;

public class ACV5API 
{
	//Prevents instantiation of this class
	protected ACV5API()
	{
		throw new RuntimeException("Invalid class instantiation: " + ACV5API.class.getSimpleName());
	}
	
	/**
	 * Creates a new IAnswerCoach instance backed by a RARE engine and a V5 Provider
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public static IAnswerCoach getInstance(Parameters params) throws Exception
	{
		ILogger logger = ACParameters.PARAMETER_RARE_LOGGER.getValue(params);
		return new ACRAREImpl(
				new ACRAREV5Provider(params).getRARE(logger),
				params);
	}
}
