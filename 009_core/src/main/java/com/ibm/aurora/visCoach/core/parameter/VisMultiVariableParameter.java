/*
 * Records an ordered selection of child variations. _orderIndexes stores the chosen child
 * positions in order, and _currentOrderIndex counts how many are filled. setVariationActive
 * appends to this selection and getCurrentVariations reads it back as children.
 * serializeVariationChoices and deserializeVariationChoices turn the selection into a key fragment
 * and rebuild it from one.
 */
package com.ibm.aurora.visCoach.core.parameter;

import java.util.ArrayList;
import java.util.List;

public class VisMultiVariableParameter extends VisVariableParameter {
	
	public static final String type = "multivariation";
	
	public VisMultiVariableParameter(String name) 
	{
		super(name);
		_currentOrderIndex = 0;
	}
	
	
	public VisMultiVariableParameter(VisMultiVariableParameter parameter) throws VisCoachParameterCreationException
	{
		super(parameter);
		
		// The order array is cloned so the copy's choices can change without touching the
		// original's.
		if (parameter._orderIndexes != null)
			_orderIndexes = parameter._orderIndexes.clone();
	
		_currentOrderIndex = parameter._currentOrderIndex;
	}

	
	public VisMultiVariableParameter(VisMultiVariableParameter parameter, boolean shallow) throws VisCoachParameterCreationException
	{
		super(parameter, shallow);
		
		if (parameter._orderIndexes != null)
			_orderIndexes = parameter._orderIndexes.clone();
	
		_currentOrderIndex = parameter._currentOrderIndex;
	}

	
	@Override
	public void addVariation(VisParameter parameter)
	{
		addChildParameter(parameter);
	}
	

	/**
	 * Returns children in the order they were chosen, so choosing 2 then 0 yields child 2 before
	 * child 0.
	 */
	public List<VisParameter> getCurrentVariations()
	{
		List<VisParameter> activeVariations = new ArrayList<VisParameter>();
		
		if (_orderIndexes != null)
		{
			for (int i = 0; i < _currentOrderIndex; i++)
			{
				activeVariations.add(childList.get(_orderIndexes[i]));
			}
		}
		
		return activeVariations;
	}
	

	public void setVariationActive(int index, boolean active)
	{
		// The active flag is ignored. An index below the variation count is always appended, and
		// others are dropped.
		if (index < getNumVariations())
		{
			growOrderIndexesAsNecessary();
			
			_orderIndexes[_currentOrderIndex++] = index;
		}
	}
	
	public void setAllVariationsInnactive() 
	{
		// Sizes the array to the current variation count and discards any earlier choices.
		_orderIndexes = new int[getNumVariations()];
		_currentOrderIndex = 0;
	}
	
	private void growOrderIndexesAsNecessary() 
	{
		if (_orderIndexes == null)
		{
			setAllVariationsInnactive();
		}
		else if (_orderIndexes.length < getNumVariations())
		{
			// Keeps the existing choices when variations were added after the array was allocated.
			int[] newOrderIndexes = new int[getNumVariations()];
			
			for (int i = 0; i < _orderIndexes.length; i++)
			{
				newOrderIndexes[i] = _orderIndexes[i];
			}
			
			_orderIndexes = newOrderIndexes;
		}
	}
	
	public String serializeVariationChoices() 
	{
		// Choices 2 then 0 give "2-0.", and an empty selection gives ".".
		String serializeOutput = "";
		
		for (int i = 0; i < _currentOrderIndex; i++)
		{
			if (i != 0)
				serializeOutput = serializeOutput + "-";
			
			serializeOutput = serializeOutput + _orderIndexes[i];
		}
		
		serializeOutput = serializeOutput + ".";
		
		return serializeOutput; 
	}
	
	public int deserializeVariationChoices(String key, int index) 
	{
		// Parsing "2-0." from index 0 activates 2, skips the '-', activates 0, and returns 4, just
		// past the '.'.
		setAllVariationsInnactive();
		
		int currentIndex = index;
		
		int currentVariationIndex = 0;
		if ((key.charAt(currentIndex) >= '0' && key.charAt(currentIndex) <= '9') || key.charAt(currentIndex) == '.')
		{
			while (key.charAt(currentIndex) != '.')
			{
				if (key.charAt(currentIndex) == '-')
					currentIndex++;
				
				int numericEndIndex = currentIndex + 1;
				while (key.charAt(numericEndIndex) >= '0' && key.charAt(numericEndIndex) <= '9')
					numericEndIndex++;
				
				currentVariationIndex = Integer.parseInt(key.substring(currentIndex, numericEndIndex));
				currentIndex = numericEndIndex;
		
				setVariationActive(currentVariationIndex, true);
			}
			
			// Jump past the '.' as well...
			currentIndex++;
		}
		
		// If the start character is neither a digit nor '.', the selection is left cleared and the
		// start index comes back unchanged.
		return currentIndex;
	}
	
	private int[] _orderIndexes = null;
	private int _currentOrderIndex;
}
