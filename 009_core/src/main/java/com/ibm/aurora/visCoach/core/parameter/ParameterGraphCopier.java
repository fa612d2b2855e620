package com.ibm.aurora.visCoach.core.parameter;

import java.util.HashMap;
import java.util.Map;

public class ParameterGraphCopier
{
	public static VisParentParameter deepCopyParameter(VisParentParameter param) throws VisCoachParameterCreationException {
		// Map to allow us to map between nodes in the existing graph and the copied nodes.
		Map<VisParameter, VisParameter> copyMap = new HashMap<VisParameter, VisParameter>();
		
		// Walk the tree from the passed in parameter, copying when necessary
		VisParentParameter copiedGraph = (VisParentParameter)safeDeepCopyParameter(param, copyMap);
		
		return copiedGraph;
	}
	
	/**
	 * Returns the duplicate parameter for this parameter (or sub-graph).
	 * @param param - the parameter (or parent) to start at. 
	 * @param copyMap - the hash map of original parameter to copied parameter
	 * @return
	 * @throws VisCoachParameterCreationException
	 */
	private static VisParameter safeDeepCopyParameter(VisParameter param, Map<VisParameter, VisParameter> copyMap) throws VisCoachParameterCreationException {
		// If we haven't seen this node yet create a copy of it and set up it's children, otherwise 
		// just get the cached copy and return it.
		if (!copyMap.containsKey(param)) 
		{
			VisParameter copiedParameter = safeCopyParameter(param, copyMap);
			
			if (VisParentParameter.class.isInstance(param) && ((VisParentParameter)param).hasChildren()) 
			{
				for (VisParameter childParam : ((VisParentParameter)param).getParameters()) 
				{
					((VisParentParameter)copiedParameter).addChildParameter(safeDeepCopyParameter(childParam, copyMap));
				}
			}
			
			return copiedParameter;
		}
		else
		{
			return copyMap.get(param);
		}
	}

	/**
	 * Creates a duplicate copy of the passed in parameter. 
	 * @param param - the parameter to be copied
	 * @param copyMap  - the hash map of original parameter to copied parameter
	 * @return
	 * @throws VisCoachParameterCreationException
	 */
	private static VisParameter safeCopyParameter(VisParameter param, Map<VisParameter, VisParameter> copyMap) throws VisCoachParameterCreationException {
		VisParameter copiedParameter = null;
		
		if (VisParentParameter.class.isInstance(param)) 
		{
			copiedParameter = VisParentParameter.getCopyOfParameter(param, true);
		} 
		else 
		{
			copiedParameter = VisParameter.getCopyOfParameter(param);
		}
		
		copyMap.put(param, copiedParameter);
		return copiedParameter;
	}

}
