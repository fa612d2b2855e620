/*
 * Wraps a dom4j Element as an input scope object so that parameters resolving against XML input
 * can carry the node. Clones share the same Element reference, and equality depends only on that
 * node.
 */
package com.ibm.aurora.rare.vcv5lib.input;

import com.ibm.aurora.rare.IInputManager;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;

import org.dom4j.Element;

public class XMLScopeObject extends InputScopeObject
{
	/**
	 * Constructor
	 */
	public XMLScopeObject(IInputManager inputManager,Element node)
	{
		super(inputManager);
		// _node is final, so the wrapped element stays fixed for the object's lifetime, including
		// in clones.
		_node = node;
	}

	/**
	 * Copy Constructor
	 * @param iScopeObject
	 */
	@SuppressWarnings("nls")
	protected XMLScopeObject(XMLScopeObject iScopeObject)
	{
		super(iScopeObject);
		_node = iScopeObject._node;
	}
	
	/**
	 * Clones this scope object
	 */
	@Override
	public XMLScopeObject clone()
	{
		return new XMLScopeObject(this);
	}

	/**
	 * Metadata access methods
	 */
	public Element getNode() 
	{
		return _node;
	}

	@Override
	public boolean equals(Object scopeObj)
	{
		if(this == scopeObj)
			return true;

		if(!(scopeObj instanceof XMLScopeObject))
		{
			return false;
		}
		
		final XMLScopeObject obj = (XMLScopeObject)scopeObj;
		return _node.equals(obj._node);
	}
	
	
	/**
	 * Metadata
	 */
	protected final Element _node;
}
