package com.ibm.aurora.rare.acrarelib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNode;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNodeIterator;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;

import java.util.List;
import java.util.Map;

/**
 * Checks that if a node is temporal it is inside the date hierarchy
 * 
 * The configurable part of this rule is the disabling..
 * 
 */
public class ValidateNotTemporalOutsideOfDateHierarchy extends ACBaseRule implements IBooleanRule
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.aurora.rare.acrarelib.rules.ACBaseRule# skipNodeInContext ()
	 */
	@Override
	protected boolean skipNodeInContext()
	{
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Boolean apply(List<? extends InputScopeObject> inputObjects,
			Map<String, String> attributes,
			IVariationsInitializationHandle handle) throws RuleException
	{
		if( disabled() )
			return true;
		
		InputNodeIterator itr = getIterator(inputObjects); 
		if( itr.hasNext() )
		{
			InputNode node = itr.next();
			return (!node.isOfConcept("cTemporal") || node.isInDateHierarchy());
		}
		return true;		
	}
	
}
