/*
 * Defines a parameter whose value is an XML element taken from the "spec" scope, serialized after
 * some of its attributes are overwritten. At creation it takes a dotted node path (nodeName,
 * defaulting to the parameter name), a list of dotted attribute paths (replace), and either
 * literal values or dependent parameters paired with those paths by position. resolve must run
 * before valueToString; it stores the scope object and the handle that later supplies the XML
 * helper. valueToString then finds the node, clones it, sets each attribute, and serializes the
 * clone.
 */
package com.ibm.aurora.rare.vcv5lib.parameters;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.ParameterCreationException;
import com.ibm.aurora.rare.core.exception.ParameterResolutionException;
import com.ibm.aurora.rare.core.exception.XMLParsingException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.parameter.DependentParameter;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IResolvableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IValueParameter;
import com.ibm.aurora.rare.core.utils.XMLHelperD4J;
import com.ibm.aurora.rare.smdrules.input.InputScopeList;
import com.ibm.aurora.rare.vcv5lib.input.V5InputManager;
import com.ibm.aurora.rare.vcv5lib.input.XMLScopeObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class ExtractNodeWithReplace extends DependentParameter implements IValueParameter, IResolvableParameter
{
	public static final String type = "extractV5NodeWithValueReplace";
	public static final String replace = "replace";
	public static final String values = "values";
	
	/**
	 * When the values attribute is absent, the number of dependent parameters must equal the
	 * number of replace paths, otherwise creation fails. Values, when present, are not checked
	 * against the path count here.
	 */
	public ExtractNodeWithReplace(String name, Map<String, String> attributes) throws ParameterCreationException
	{
		super(name, attributes);

		if (attributes == null)
		{
			attributes = new HashMap<String, String>();
		}

		// This put goes to the local map, which is replaced with a fresh map when attributes is
		// null.
		if (attributes.containsKey("nodeName") == false)
		{
			String nodeName = this.getName();
			attributes.put("nodeName", nodeName);
		}
		
		if(attributes.containsKey(ExtractNodeWithReplace.replace))
		{
			_replace = attributes.get(ExtractNodeWithReplace.replace);
			_replacePaths = tokenizeList(_replace);
		}
		
		if(attributes.containsKey(ExtractNodeWithReplace.values))
		{
			_values = tokenizeList(attributes.get(ExtractNodeWithReplace.values));				
		}
		else if(_replacePaths == null || this.getDependentParametersNames() == null || this.getDependentParametersNames().size() != _replacePaths.size())
		{
			throw new ParameterCreationException("missmatch between number of dependent parameters and number of attribute paths.", this.getName());
		}
	}
	
	/**
	 * Copy Constructor
	 */
	public ExtractNodeWithReplace(ExtractNodeWithReplace parameter)
	{
		super(parameter);
		_replace = parameter._replace;
		_replacePaths = parameter._replacePaths;
		_value = parameter._value;
		_isResolved = parameter._isResolved;
		_scopeObj = parameter._scopeObj;
		_handle = parameter._handle;
		_values = parameter._values;
	}

	@Override
	protected Parameter copyImpl() throws ParameterCreationException
	{
		ExtractNodeWithReplace copy = new ExtractNodeWithReplace(this);
		return copy;
	}

	@Override
	public String valueToString() throws ParameterResolutionException
	{
		Element nodeToExtract = null;
		// Before resolve runs, _scopeObj is null and the result is an empty string.
		_value = "";
		if (_scopeObj != null)
		{
			XMLHelperD4J xmlHelper = _handle.getResource(XMLHelperD4J.class);
			nodeToExtract = getNodeFromPath(_scopeObj.getNode(),this.getAttribute("nodeName"),xmlHelper);	
			
			// Values from dependent parameters are collected on the first call only and kept in
			// _values, so later calls reuse them. The i-th value belongs to the i-th replace path.
			if(_values == null)
			{
				List<Parameter> dependentParameters = this.getDependentParameters();
				_values = new ArrayList<String>();
				for(int i=0;i<_replacePaths.size();i++)
				{
					Parameter dependentParam = dependentParameters.get(i);
					if(IValueParameter.class.isInstance(dependentParam))
					{
						_values.add(((IValueParameter)dependentParam).valueToString());
					}
				}
			}

			// Edits are made on a clone so the element in the input scope is never changed.
			nodeToExtract = (Element)nodeToExtract.clone();
			for(int i=0;i<_replacePaths.size();i++)
			{
				replaceAttributeWithValue(nodeToExtract,_replacePaths.get(i),_values.get(i),xmlHelper);
			}
			
			try
			{
				_value = xmlHelper.nodeToString(nodeToExtract);
			} catch (XMLParsingException e)
			{
				throw new ParameterResolutionException(this.getName(),e);
			}
		}
		return _value;
	}

	@Override
	public boolean isResolved()
	{
		return _isResolved;
	}

	@Override
	public void resolve(IVariationsInitializationHandle handle, InputScopeObject scopeList) throws ParameterResolutionException
	{
		_scopeObj = (XMLScopeObject)((InputScopeList)scopeList).getScope(V5InputManager.INPUT_SCOPE_TYPE_SPEC);
		_handle = handle;
		_isResolved = true;
	}

	/**
	 * Every dotted token but the last names a child element to step into, and the last token names
	 * the attribute to set. For example, "style.width" steps into the child element style and sets
	 * its width attribute; a single token such as "width" sets the attribute on node itself. A
	 * missing attribute raises an error rather than being created.
	 */
	private void replaceAttributeWithValue(Element node, String path, String value, XMLHelperD4J xmlHelper) throws ParameterResolutionException
	{
		StringTokenizer tokens = new StringTokenizer(path, ".", false);
		String attribute = tokens.nextToken();
		Element currentNode = node;
		while (tokens.hasMoreTokens())
		{
			try
			{
				currentNode = xmlHelper.getChildElementChecked(currentNode,attribute,null);
			} catch (XMLParsingException e)
			{
				throw new ParameterResolutionException(this.getName(),e);
			}
			attribute = tokens.nextToken();
		}
		Attribute attributeNode = currentNode.attribute(attribute);
		if (attributeNode != null)
		{
			attributeNode.setValue(value);
			return;
		}
		else
		{
			throw new ParameterResolutionException("attribute (" + attribute + ") does not exist",this.getName());
		}
	}

	/**
	 * Descends one child element per dotted token from root, for example "a.b" reaches root's
	 * child a and then a's child b. Any missing step throws. An empty path returns root itself.
	 */
	private Element getNodeFromPath(Element root, String path, XMLHelperD4J xmlHelper) throws ParameterResolutionException
	{
		StringTokenizer tokens = new StringTokenizer(path, ".", false);
		Element currentNode = root;
		while (tokens.hasMoreTokens())
		{
			try
			{
				currentNode = xmlHelper.getChildElement(currentNode,tokens.nextToken(),null);
				if (currentNode == null)
				{
					throw new XMLParsingException("Expected element");
				}
			} catch (XMLParsingException e)
			{
				throw new ParameterResolutionException(this.getName(),e);
			}
		}
		return currentNode;
	}

	@Override
	public boolean validateMatchesAttributes(Map<String, String> attributes)
	{
		boolean validates = true;
		// A match requires the replace attribute to be present and equal to this parameter's own
		// replace string; the superclass then applies its own checks.
		if (attributes.containsKey(ExtractNodeWithReplace.replace) ==  false)
		{
			validates = false;
		}

		if (_replace == null || !_replace.equals(attributes.get(ExtractNodeWithReplace.replace)))
		{
			validates = false;
		}

		return validates && super.validateMatchesAttributes(attributes);
	}

	@Override
	public String toString()
	{
		try
		{
			// Resolution errors are returned as the exception's text rather than thrown.
			return valueToString();
		} catch (ParameterResolutionException e)
		{
			return e.toString();
		}
	}

	private String _replace = null;

	private List<String> _values = null;
	private List<String> _replacePaths = null;
	private String _value;
	private XMLScopeObject _scopeObj = null;
	private boolean _isResolved = false;
	private IVariationsInitializationHandle _handle = null;
}
