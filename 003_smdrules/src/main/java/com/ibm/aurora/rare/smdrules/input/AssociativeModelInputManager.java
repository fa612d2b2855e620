/*
 * Wraps an associative model and an optional set of visible nodes so the input-scope framework can
 * query them. When INFO logging is enabled, the constructor first logs the model as XML and lists
 * the visible nodes. It then computes the root nodes once and installs a root scope list holding a
 * "model" scope built for a null node. A null visible set means every model node counts as
 * visible. Child and parent lookups follow only whole-part edges and drop nodes that are not
 * visible.
 */
package com.ibm.aurora.rare.smdrules.input;

import com.ibm.aurora.rare.core.inputs.InputManager;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.logging.ELogLevel;
import com.ibm.aurora.rare.logging.ILogger;
import com.ibm.aurora.rare.logging.LoggingManager;
import com.ibm.aurora.rare.smdrules.utils.SmdHelper;
import com.ibm.cognos.aurora.api.model.IAssociativeModel;
import com.ibm.cognos.aurora.api.model.IEdge;
import com.ibm.cognos.aurora.api.model.INode;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Object that provides access to AssociativeModel meta data in a scope relative fashion.
 *
 */
public class AssociativeModelInputManager
	extends InputManager
{
	//required define the input scope key for associated model in scope
	public static final String INPUT_SCOPE_TYPE_MODEL = "model";
	/**
	 * Passed as the edge-type argument to getOutEdges and getInEdges in the edge walks below.
	 */
	protected static final String[] EMPTY_STRING_ARRAY = new String[0];

    private final IAssociativeModel mModel;
    private final Set<INode> mVisibleNodes;
    private final Set<INode> mRootNodes;
    // the LoggingManager to use
	private final LoggingManager mLoggingManager;
	/**
	 * Filled lazily by getDefaultAttribute, keyed by the node that was asked about.
	 */
	private final Map<INode, INode> mDefaultAttributes;

    /**
     * Constructor
     */
    public AssociativeModelInputManager(IAssociativeModel model, Set<INode> visibleNodes)
    {
        this(model, visibleNodes, null);
    }


    /**
     * Constructor
     */
	public AssociativeModelInputManager(IAssociativeModel model, Set<INode> visibleNodes, ILogger logger)
	{

		// create our LoggingManager
		mLoggingManager = new LoggingManager(logger);

        // Serializing the whole model to XML is costly, so it runs only when INFO output would
        // actually be written.
        if( mLoggingManager.canLog(ELogLevel.INFO) ) {
			mLoggingManager.getLogger().beginSection("AssociativeModelInputManager Initializing");

			mLoggingManager.getLogger().beginSection("Model");

			AssociativeModelXMLSerializer ams =
				new AssociativeModelXMLSerializer(model);

			String smdModelStr = ams.process().asXML();

			mLoggingManager.getLogger().info(smdModelStr);

			mLoggingManager.getLogger().endSection("Model");

			if (visibleNodes != null) {
				mLoggingManager.getLogger().beginSection("Visible Nodes");
				Iterator<INode> iter = visibleNodes.iterator();
				while (iter.hasNext()) {
					INode vNode = iter.next();
					mLoggingManager.getLogger().info("Node: " + vNode.getId() + " (" + vNode.getLabel() + ")");
				}
				mLoggingManager.getLogger().endSection("Visible Nodes");
			}
        }

        mModel = model;
        mVisibleNodes = visibleNodes;
        // With no visible set, roots come from all model nodes. The result is wrapped unmodifiable
        // so callers of getRootNodes cannot change it, and no concepts are excluded.
        if( null == visibleNodes ) {
            mRootNodes = Collections.unmodifiableSet(extractRootNodes( model.getNodes() , null));
        } else {
            mRootNodes = Collections.unmodifiableSet(extractRootNodes(visibleNodes, null));
        }
		// The root scope must be set before the cast and putScope below, which read it back as an
		// InputScopeList.
		setRootScope(new InputScopeList(this));

        InputScopeObject rootModelScope = createScopeObject(null);
        ((InputScopeList)getRootScope()).putScope(INPUT_SCOPE_TYPE_MODEL, rootModelScope);
        mDefaultAttributes = new HashMap<INode, INode>();

        if( mLoggingManager.canLog(ELogLevel.INFO) ) {
			mLoggingManager.getLogger().endSection("AssociativeModelInputManager Initializing");
        }
	}

    public AssociativeModelInputManager(IAssociativeModel model) {
        this(model, null);
    }

    public AssociativeModelNodeScopeObject createScopeObject(INode node)
    {
        return new AssociativeModelNodeScopeObject(this, node);
    }

    public boolean isNodeVisible(INode node)
    {
        // A null visible set makes every node visible, matching getVisibleNodes falling back to
        // all model nodes.
        return mVisibleNodes == null || mVisibleNodes.contains(node);
    }

    public Iterable<INode> getVisibleNodes()
    {
        if (null == mVisibleNodes)
        {
            return mModel.getNodes();
        }
        return mVisibleNodes;
    }

    public Set<INode> getRootNodes() {
        return mRootNodes;
    }

    public Set<INode> extractNodes( INode parentNode )
    {
        Set<INode> nodesInScope = new HashSet<INode>();

        // Only whole-part edges count as containment. A new set is built on each call and is empty
        // when no visible child exists.
        Iterator<IEdge> edgeIterator = parentNode.getOutEdges(EMPTY_STRING_ARRAY).iterator();
		while( edgeIterator.hasNext() ) {
            IEdge edge = edgeIterator.next();
            if( edge.isWholePart() ) {
                INode child = edge.getEnd();
                if( isNodeVisible(child) ) {
                    nodesInScope.add(child);
                }
            }
        }

        return nodesInScope;
    }



    public INode getDefaultAttribute(INode node)
    {
    	INode attr = null;
    	// A null node yields null without touching the cache.
    	if (node != null)
    	{
    		attr = mDefaultAttributes.get(node);
    		// Also true when the helper returned null earlier, so a node with no default attribute
    		// is looked up again on every call.
    		if (attr == null)
    		{
    			attr = SmdHelper.getDefaultAttribute(node);
    			mDefaultAttributes.put(node, attr);
    		}
    	}
    	return attr;
    }


	public INode getParent(INode childNode) {

		// Returns the first visible whole-part parent in in-edge order, or null. A hidden parent
		// is skipped, not climbed past, so its own parent is never reached.
		Iterator<IEdge> edgeIterator = childNode.getInEdges(EMPTY_STRING_ARRAY).iterator();
		while( edgeIterator.hasNext() ) {
			IEdge edge = edgeIterator.next();
			if( edge.isWholePart() ) {
				INode parent = edge.getStart();
				if( isNodeVisible(parent) ) {
					return parent;
				}
			}
		}

		return null;
	}

    /**
     * Return the set of root nodes among the given nodes
     *
     * @param nodes
     * @param excludedConcepts
     * @return Set<INode>
     */
   protected Set<INode> extractRootNodes( Iterable<INode> nodes, List<String> excludedConcepts ) {
		// Delegates to the helper; subclasses may override this to change which nodes the
		// constructor treats as roots.
		return SmdHelper.extractRootNodes(nodes, excludedConcepts);
	}


	/**
	 * Get the LoggingManager used to log processing details.
	 */
	protected LoggingManager getLoggingManager() {
		return mLoggingManager;
	}


}
