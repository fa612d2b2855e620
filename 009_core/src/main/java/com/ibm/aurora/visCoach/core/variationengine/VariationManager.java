package com.ibm.aurora.visCoach.core.variationengine;

import com.ibm.aurora.visCoach.core.IVariationsInitializationHandle;
import com.ibm.aurora.visCoach.core.VisCoachException;
import com.ibm.aurora.visCoach.core.inputs.InputManager;
import com.ibm.aurora.visCoach.core.parameter.VisParentParameter;
import com.ibm.aurora.visCoach.core.parameter.parameterFactory.ParameterFactory;
import com.ibm.aurora.visCoach.core.visTemplate.VisTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages all aspects of creating template variations based on components from scopes, according to inputs.<p>
 * This class creates {@link VariationTree} objects by interacting with a {@link ParameterVariationTreeProducer} object,
 * and resolves variations by interacting with a {@link VariationTreeResolver}, thus acting as a work delegator and interface to the engine. <p>
 * variation resolution process: parameter tree -&gt; {@link VariationTree} -&gt; {@link VisParentParameter} tree 
 */
public class VariationManager implements IVariationsInitializationHandle
{
	/**
	 * Constructs a VariationManager instance, which creates, maps and resolves {@link VariationTree} objects.
	 * @param parameterFactory
	 * @param inputsManager
	 */
	public VariationManager(ParameterFactory parameterFactory, InputManager inputsManager)
	{
		_inputsManager				= inputsManager;
		_parameterFactory			= parameterFactory;
		_variationTreeResolver		= new VariationTreeResolver(_parameterFactory);
		_variationTreeMap			= new HashMap<String, VariationTree>();
		_parameterVariationTreeProducer		= new ParameterVariationTreeProducer(_parameterFactory);
	}
	
	/**
	 * Resolve the variation identified by the {@code variationKey}, according to the template's
	 * variation tree, as the variation indicated by the specified key.
	 * A string variation key is a serialization of variation parameter choices (variations) (according to the template descriptor)
	 * which is related to a specific path in a {@link VariationTree} object.
	 * 
	 * @param variationKey a string variation identifier which relates to a specific path in the tree
	 * @param template a visTemplate object which holds a unique identifier and the template's parameter tree
	 * @return a {@link VisParentParameter} object, representing the tree new resolved parameter tree (like the 
	 * regular tree, but all variation parameters are replaced by their choices, as instructed by the serialization key) 
	 * @throws VisCoachException
	 */
	public VisParentParameter resolveVariation(String variationKey, VisTemplate template) throws VisCoachException
	{
		VariationTree variationTree = getVariationTree(template);
		return _variationTreeResolver.resolveVariation(variationKey, variationTree, _inputsManager);
	}

	/**
	 * Provides a list of all possible serialized variation keys for the visualization. 
	 * @param template
	 * @return a list of strings, where each element is a serialization of possible wariations, that can be used to resolve variations in the resolveVariation method.
	 * @throws VisCoachException
	 */
	public List<String> getVariationKeys(VisTemplate template) throws VisCoachException
	{
		return getVariationTree(template).getVariationKeys();
	}
	
	private VariationTree getVariationTree(VisTemplate template) throws VisCoachException
	{
		VariationTree result = _variationTreeMap.get(template.getId());
		
		if (null == result)
		{
			result = _parameterVariationTreeProducer.getParameterVariationTree(template.getVisParameterTree(), _inputsManager);
			_variationTreeMap.put(template.getId(), result);
		}
		
		return result;
	}
	
	@Override
	public InputManager getInputManager()
	{
		return _inputsManager;
	}
	
	private InputManager _inputsManager = null;
	private Map<String, VariationTree> _variationTreeMap = null; 
	private ParameterVariationTreeProducer _parameterVariationTreeProducer = null;
	private VariationTreeResolver _variationTreeResolver = null;
	private ParameterFactory _parameterFactory = null;

}
