package com.ibm.aurora.rare.acrarelib.rules;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNode;
import com.ibm.aurora.rare.acrarelib.rules.util.InputNodeIterator;
import com.ibm.aurora.rare.core.exception.RuleException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.rule.IBooleanRule;
import com.ibm.cognos.aurora.api.smd.kb.IConcept;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * When we have more than one metric item (item with concept.IsMetric == true)
 * we need to check that they have the same "is" classifications.
 */
public class ValidateMetricsWithCloseSimilarity extends ACBaseRule implements IBooleanRule
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.aurora.rare.acrarelib.rules.ACBaseRule# skipNodeInContext ()
	 */
	@Override
	protected boolean skipNodeInContext()
	{
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Boolean apply(List<? extends InputScopeObject> inputObjects, Map<String, String> attributes, IVariationsInitializationHandle handle) throws RuleException
	{

		Set<IConcept> metricConcepts = new HashSet<IConcept>();
		InputNodeIterator itr = getIterator(inputObjects);
		while (itr.hasNext())
		{
			InputNode node = itr.next();
			IConcept concept = node.getConcept();
			if (concept.isMetric())
			{
				metricConcepts.add(concept);
			}
		}

		if (metricConcepts.size() <= 1)
		{
			return true;// at most one metric
		}

		// check that all the concepts have same is classification
		List<String> classifications = null;
		for (IConcept concept : metricConcepts)
		{
			if (classifications == null)
			{
				classifications = concept.getIsAs();
			}
			else if (!classifications.equals(concept.getIsAs()))
			{
				return false;
			}

		}
		return true;
	}

}
