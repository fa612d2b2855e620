/*
 * Wraps one associative model node, or the model as a whole when the node is null, as an input
 * scope object for rules. It exposes the node's concept, properties, attributes and data item, and
 * answers the data-item statistics calls from the node's default attribute. The default attribute
 * is resolved once, at construction: through the input manager when there is one, otherwise
 * through SmdHelper. Lookups of child, root, sibling and referent nodes all go back to the same
 * input manager, which lists the nodes, and each result is wrapped in a scope object. Equality and
 * hashing compare the node and the manager by identity, so two wrappers of the same node from the
 * same manager are interchangeable in sets and maps.
 */
package com.ibm.aurora.rare.smdrules.input;

import com.ibm.aurora.rare.IInputManager;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.smdrules.utils.SmdHelper;
import com.ibm.cognos.aurora.api.model.IDataItem;
import com.ibm.cognos.aurora.api.model.IDataItemStats;
import com.ibm.cognos.aurora.api.model.IEdge;
import com.ibm.cognos.aurora.api.model.INode;
import com.ibm.cognos.aurora.api.model.value.IValue;
import com.ibm.cognos.aurora.api.smd.kb.IConcept;
import com.ibm.cognos.aurora.core.model.MetadataHelper;
import com.ibm.cognos.aurora.core.model.NavigationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class AssociativeModelNodeScopeObject extends InputScopeObject implements IDataItemStats
{
    public static final String PROP_DEFAULT_AGGREGATION = "defAggregate";
	private static final String[] EMPTY_STRING_ARRAY = new String[0];

	/**
	 * The associative model node associated with this instance.
	 * The value of this variable will be null if this object represents
	 * the model.
	 */
	protected final INode _node;
	/**
	 * Default attribute node, set in the constructors. It stays null when there is neither a
	 * manager nor a node.
	 */
	private INode _defaultAttr;

	/**
	 * The input manager that created this instance
	 */
	private final AssociativeModelInputManager _associativeModelInputManager;


	/**
	 * Builds a scope object with no manager, no node and no default attribute.
	 */
	protected AssociativeModelNodeScopeObject()
	{
		super((IInputManager)null);
		_associativeModelInputManager = null;
		_node = null;
	}


	/**
     *
     * @param inputManager the input manager that created this instance. May be null.
	 * @param node the associated with this scope object. May be null a model
	 *             scope object will be represented.
	 */
	public AssociativeModelNodeScopeObject(AssociativeModelInputManager inputManager, INode node)
	{
		super(inputManager);

		// Allow null node values
		_node = node;

		_associativeModelInputManager = inputManager;
		// The manager is asked even when the node is null. Without a manager, only a non-null node
		// gets a default attribute, through SmdHelper.
		if( inputManager != null ) {
			_defaultAttr = inputManager.getDefaultAttribute(_node);
		} else {
			if( _node != null ) {
				_defaultAttr = SmdHelper.getDefaultAttribute(_node);
			}
		}
	}

	/**
	 * Copy constructor
	 */
	public AssociativeModelNodeScopeObject(AssociativeModelNodeScopeObject obj)
	{
		// Shares the original's node, manager and default attribute references, so the copy is
		// equal to the original under equals.
		super(obj);
		_associativeModelInputManager = obj._associativeModelInputManager;
		_node = obj._node;
		_defaultAttr = obj._defaultAttr;
	}

	/**
	 * Lists the visible category and metric nodes under this node, or the root-level ones when
	 * this object stands for the model.
	 */
	public List<AssociativeModelNodeScopeObject> getNodes()
	{
        return getNodes(_node);
	}

    /**
     * Get the model node for this scope object
     *
     * @return INode; may be null
     */
    public INode getModelNode() {
        return _node;
    }

    /**
     * A null node starts from the manager's root nodes; any other node starts from what the
     * manager extracts for it. Only nodes the manager reports visible that are categories or
     * metrics are wrapped, through createScopeObject, in the set's iteration order. For example,
     * roots {A: visible category, B: visible attribute, C: hidden metric} yield only A.
     */
    private List<AssociativeModelNodeScopeObject> getNodes(INode inode) {

        AssociativeModelInputManager inputManager = _associativeModelInputManager;

        Set<INode> nodeset;
        if (inode == null) {
            nodeset = inputManager.getRootNodes();
        } else {
            nodeset = inputManager.extractNodes(inode);
        }

        List<AssociativeModelNodeScopeObject> nodes =
            new ArrayList<AssociativeModelNodeScopeObject>();

        Iterator<INode> itr = nodeset.iterator();
        while (itr.hasNext()) {
            INode node = itr.next();
            if (inputManager.isNodeVisible(node)) {
                if (node.isCategory() || node.isMetric()) {
                    AssociativeModelNodeScopeObject obj = inputManager.createScopeObject(node);
                    nodes.add(obj);
                }
            }
        }

        return nodes;
    }


	/**
	 * Get the label value for the default attribute of this object
	 *
	 * @return String; may return null
	 */
	public String getDefaultAttributeValue() {

        // Gives null instead of failing when no default attribute was resolved.
        return _defaultAttr == null ? null : _defaultAttr.getLabel();
	}


    public INode getDefaultAttribute() {
        return _defaultAttr;
    }

	public String getProperty( String name ) {

		// Needs a non-null node. The property is returned as its toString text, and an absent
		// property gives null.
		Object property = _node.getProperty(name);
		if( property != null ) {
			return property.toString();
		}

		return null;
	}


    public boolean hasNode() {
        return _node != null;
    }

	/**
	 * Get a property value for the dataitem that is attached to this node
	 *
	 * @return String, may return null
	 */
	public String getDataItemProperty( String name ) {

		IDataItem dataItem = getDataItem();
		if( dataItem != null ) {
			IValue property = dataItem.getProperty(name);
			if( property != null ) {
				return property.toString();
			}
		}

		return null;
	}

    /**
     * Get the dataitem on this node
     *
     * @return IDataItem, may return null
     */
    public IDataItem getDataItem() {

        // The node's own data item wins. Failing that, outgoing edges are walked in order and the
        // first end node that carries a data item supplies it; if none does, the result is null.
        IDataItem dataItem = _node.getDataItem();
		if( dataItem == null ) {
	        Iterable<IEdge> edgeItr = _node.getOutEdges(EMPTY_STRING_ARRAY);
			for (IEdge edge : edgeItr) {
	            INode endNode = edge.getEnd();

				dataItem = endNode.getDataItem();
				if( dataItem != null ) {
					break;
				}
	        }
		}

		return dataItem;
    }


	public List<INode> getAttributes()
	{
		return NavigationHelper.getAttributeNodes(_node);
	}


	/**
	 * Attribute nodes are scanned in list order, and the label of the first whose concept matches
	 * exactly by is() is returned. The result is null when there are no attributes or none match.
	 */
	public String getAttributeValueByConcept(String conceptName) {

		String attrVal = null;
		List<INode> nodes = getAttributes();
		if( nodes != null ) {
			for( INode node : nodes ) {
				if( node.getConcept().is(conceptName) ) {
					attrVal = node.getLabel();
					break;
				}
			}
		}

		return attrVal;
	}


    /**
     * A null concept matches everything, and a leading '~' inverts the outcome. The rest is a
     * comma-separated list: the first entry the node's concept satisfies, by isA or is, gives true
     * (false when inverted), and no match gives false (true when inverted). For example,
     * "~Time,Geo" on a node whose concept is a Geo returns false.
     */
    public boolean isOfConcept(String concept)
    {
        if( concept == null ) {
            return true;
        }

        boolean reversed = false;
        String conceptString = concept;
        if( concept.charAt(0) == '~' ) {
            conceptString = concept.substring(1);
            reversed = true;
        }

        StringTokenizer tokenizer = new StringTokenizer(conceptString, ",", false);
        while( tokenizer.hasMoreTokens() ) {
            String singleConcept = tokenizer.nextToken();
            if( _node.getConcept().isA(singleConcept) ) {
                return !reversed;
            } else if( _node.getConcept().is(singleConcept) ) {
                return !reversed;
            }
        }

        return reversed;
    }


	public IConcept getConcept() {

		return _node.getConcept();
	}


	public float getConfidence() {

		return _node.getConfidenceLevel();
	}


	public String getNodeId() {

		return _node.getId();
	}


	public boolean isAttribute()
	{
		return _node.isAttribute();
	}


	public boolean isMetric()
	{
		return _node.isMetric();
	}


	public boolean isCategory()
	{
		return _node.isCategory();
	}


	/* (non-Javadoc)
	 * @see com.ibm.cognos.aurora.api.model.IDataItemStats#density()
	 */
	@Override
	public float density() {

		// These statistics come from the default attribute's data item, not this node's own, so
		// they need a resolved default attribute that carries a data item.
		return _defaultAttr.getDataItem().getStats().density();
	}


	/* (non-Javadoc)
	 * @see com.ibm.cognos.aurora.api.model.IDataItemStats#isNullable()
	 */
	@Override
	public boolean isNullable() {

		return _defaultAttr.getDataItem().getStats().isNullable();
	}


	/* (non-Javadoc)
	 * @see com.ibm.cognos.aurora.api.model.IDataItemStats#nullCount()
	 */
	@Override
	public long nullCount() {

		return _defaultAttr.getDataItem().getStats().nullCount();
	}


	/* (non-Javadoc)
	 * @see com.ibm.cognos.aurora.api.model.IDataItemStats#distinctCount()
	 */
	@Override
	public long distinctCount() {

		return _defaultAttr.getDataItem().getStats().distinctCount();
	}

    /**
     * Inclusive on both ends: with min 2 and max 10, a distinct count of 10 passes and 11 fails.
     */
    public boolean checkDistinctCount(long min, long max)
    {
        long distinctCount = distinctCount();

        if (distinctCount >= min && distinctCount <= max)
        {
            return true;
        }
        return false;
    }


	/* (non-Javadoc)
	 * @see com.ibm.cognos.aurora.api.model.IDataItemStats#count()
	 */
	@Override
	public long count() {

		return _defaultAttr.getDataItem().getStats().count();
	}


	/* (non-Javadoc)
	 * @see com.ibm.cognos.aurora.api.model.IDataItemStats#totalCount()
	 */
	@Override
	public long totalCount() {

		return _defaultAttr.getDataItem().getStats().totalCount();
	}


	/* (non-Javadoc)
	 * @see com.ibm.cognos.aurora.api.model.IDataItemStats#maxValue()
	 */
	@Override
	public IValue maxValue() {

		return _defaultAttr.getDataItem().getStats().maxValue();
	}


	/* (non-Javadoc)
	 * @see com.ibm.cognos.aurora.api.model.IDataItemStats#minValue()
	 */
	@Override
	public IValue minValue() {

		return _defaultAttr.getDataItem().getStats().minValue();
	}


	/**
	 * Only metrics report an aggregation, read from their concept's defAggregate property; other
	 * nodes give null.
	 */
	public String getDefaultAggregation() {
        if( isMetric() ) {
            return _node.getConcept().getProperty(PROP_DEFAULT_AGGREGATION);
        }
		return null;
	}


    /**
     * Collects the visible nodes whose data item holds, under referingPropertyName, a string equal
     * to the name of this object's default-attribute data item. Each match is wrapped in a new
     * scope object. The HashSet removes duplicates by identity-based equals, so the order of the
     * returned list follows the set.
     */
    public List<AssociativeModelNodeScopeObject> getReferentNodes(String referingPropertyName) {

        Set<AssociativeModelNodeScopeObject> referentNodes = null;
        if( null != _defaultAttr ) {
            String name = _defaultAttr.getDataItem().getName();
            if( null != name ) {
                for (INode candidate : _associativeModelInputManager.getVisibleNodes())
                {
                    IDataItem dataItem = candidate.getDataItem();
                    if (null != dataItem)
                    {
                        IValue referingPropertyValue = dataItem.getProperty(referingPropertyName);
                        if (null != referingPropertyValue && name.equals(referingPropertyValue.stringValue())) {
                            if( null == referentNodes ) {
                                referentNodes = new HashSet<AssociativeModelNodeScopeObject>();
                            }
                            referentNodes.add(new AssociativeModelNodeScopeObject(_associativeModelInputManager, candidate));
                        }
                    }
                }
            }
        }

        // With no default attribute, a null name or no match, the caller gets the immutable empty
        // list and must not add to it.
        if( null == referentNodes ) {
            return Collections.emptyList();
        }

        return new ArrayList<AssociativeModelNodeScopeObject>(referentNodes);
    }


	/**
	 * Get this node's sibling nodes, or the root nodes if this node has no
	 * visible parent. Returns an empty list if _node is null.
	 */
	public List<AssociativeModelNodeScopeObject> getSiblingNodes()
	{
		// Starts as the immutable empty list, which is what a null node returns.
		List<AssociativeModelNodeScopeObject> nodes = Collections.emptyList();

		if (_node != null)
		{
			AssociativeModelInputManager inputManager =
				_associativeModelInputManager;
			INode parent = inputManager.getParent(_node);
            nodes = getNodes(parent);
		}

		return nodes;
	}

	@Override
	public InputScopeObject clone() {
		return new AssociativeModelNodeScopeObject(this);
	}


	@Override
	public boolean equals(Object scopeObj) {

		if (this == scopeObj) {
			return true;
		}

		if (!(scopeObj instanceof AssociativeModelNodeScopeObject)) {
			return false;
		}

		AssociativeModelNodeScopeObject obj = (AssociativeModelNodeScopeObject) scopeObj;
		// Only node and manager identity count; the default attribute and base-class state are
		// ignored.
		return( ( _node == obj._node ) &&
				( _associativeModelInputManager == obj._associativeModelInputManager ) );
	}

	@Override
	public int hashCode() {
		// Identity hashes keep hashCode consistent with the identity-based equals; 31 mixes the
		// two into one value.
		return 31 * System.identityHashCode(_node) + System.identityHashCode(_associativeModelInputManager);
	}


	@Override
	public String toString() {

		StringBuffer buf = new StringBuffer();
		buf.append("AssociativeModelNodeScopeObject_").append(( null != _node ) ? _node.toString() : "_node_Is_Null");
		return buf.toString();
	}

    /**
     * Check to see if this object is or has a parent that
     * is within a date hierarchy.
     *
     * @return true if this object is in the datehierarchy,
     *         false otherwise
     */
    public boolean isInDateHierarchy()
    {
        return (null != MetadataHelper.getDateHierarchyRoot(_node));
    }
}
