/*
 * Iterates the model nodes reachable from an input scope, and returns each as a copy of the
 * input's scope list whose model-scope entry is set to that node. Nodes that fail a concept test
 * or the inclusion and exclusion property filters are skipped. The constructor finds the model
 * scope object, either directly or inside a scope list, builds every candidate list up front from
 * its getNodes, and advances to the first match. next returns that match and looks ahead for the
 * following one, so hasNext only has to check whether a look-ahead was found.
 */
package com.ibm.aurora.rare.smdrules.input;

import com.ibm.aurora.rare.core.inputs.InputScopeObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Smd specific iterator. It provides filtering based on concept and smd inclusions/exclusions.
 * 
 */
public class AssociativeModelScopeIterator implements Iterator<InputScopeObject> {

	/**
	 * Already-matched element that next will return; null means the iteration is exhausted. _itr
	 * sits just past it.
	 */
	private InputScopeList _next = null;
    private Iterator<InputScopeList> _itr = null;
    private String _concept = null;
    private Set<String> _inclusionsSet = null;
    private Set<String> _exclusionsSet = null;

	public AssociativeModelScopeIterator(InputScopeObject input) {
		this(input, (String)null);
	}


	public AssociativeModelScopeIterator(InputScopeObject input, String concept)
	{   
		this(input, concept, null, null);
	}

    /**
     * Create the iterator for the input scope using the concept provided. 
     * Inclusions, exclusions and the concept are also used to filter the id nodes.
     * 
     * @param input the input scope
     * @param concept the concept
     * @param inclusions a comma separated string of smd properties are found must have a "true" value
     * @param exclusions a coma separated string of smd properties that must not be "true"
     */
    public AssociativeModelScopeIterator(InputScopeObject input, String concept, String inclusions, String exclusions)
    {
        // A null inclusions or exclusions string leaves its set null, which passesFilters treats
        // as no filter. An empty string gives an empty set, which also lets everything through.
        if( inclusions != null ) {
            _inclusionsSet = generateSet(inclusions);            
        }

        if( exclusions != null ) {
            _exclusionsSet = generateSet(exclusions);            
        }

        _concept = concept;

		InputScopeObject amScopeObject = input;

		// For a scope list, the model entry is taken from inside it. If that entry is missing or
		// is not a node scope object, no candidates are built and hasNext is false from the start.
		if (InputScopeList.class.isInstance(input)) {
			InputScopeList scopeList = (InputScopeList) input;
			amScopeObject = scopeList
					.getScope(AssociativeModelInputManager.INPUT_SCOPE_TYPE_MODEL);
		}

		if (amScopeObject instanceof AssociativeModelNodeScopeObject) {

			AssociativeModelNodeScopeObject model = (AssociativeModelNodeScopeObject) amScopeObject;

			// A non-list input is replaced, as the template, by a new scope list built on its
			// input manager.
			List<InputScopeList> list = createListScopeObjects(
					InputScopeList.class.isInstance(input) ? (InputScopeList) input : new InputScopeList(input.getInputManager()), model.getNodes());

			if (null != list) {

                _itr = list.iterator();
                while( _itr.hasNext() ) {
                    InputScopeList node = _itr.next();

                    if( isOfConcept(node, concept) ) {

                        if( passesFilters(_inclusionsSet, _exclusionsSet, node) ) {
                            _next = node;
                            break;
                        }

                    }
                }
			}
		}
	}

	@Override
	public boolean hasNext() {
		return _next != null;
	}

	/**
	 * Hands back the look-ahead, then scans forward for the next candidate that passes both the
	 * concept test and the filters. Once exhausted, it returns null.
	 */
	@Override
	public InputScopeList next() {

		InputScopeList current = null;
		if (hasNext()) {
			current = _next;
			_next = null;
			if( _itr != null ) {
				while (_itr.hasNext()) {
					InputScopeList node = _itr.next();
					if (isOfConcept(node, _concept)) {
						if( passesFilters(_inclusionsSet, _exclusionsSet, node) ) {
							_next = node;
							break;
						}
					}
				}
			}
		}

		if (InputScopeList.class.isInstance(current)) {
			return current;
		}

		return null;
	}

	@Override
	public void remove() {
		// not implemented
	}

	public static List<InputScopeList> createListScopeObjects(
			InputScopeList listScope,
			List<AssociativeModelNodeScopeObject> modelScopes) {
		List<InputScopeList> listScopes = new ArrayList<InputScopeList>();

		for (AssociativeModelNodeScopeObject modelScope : modelScopes) {
			listScopes.add(createListScopeObject(listScope, modelScope));
		}

		return listScopes;
	}

	/**
	 * Each node gets its own clone of the template list, with the model-scope entry set to that
	 * node.
	 */
	public static InputScopeList createListScopeObject(
			InputScopeList listScope, AssociativeModelNodeScopeObject modelScope) {
		
		InputScopeList scopeList = (InputScopeList) listScope.clone();
		scopeList.putScope(AssociativeModelInputManager.INPUT_SCOPE_TYPE_MODEL, modelScope);
		return scopeList;
	}

	/**
	 * Scopes that hold no model node scope object are rejected. A null concept accepts any scope
	 * that does hold one.
	 */
	public static boolean isOfConcept(InputScopeObject scope, String concept) {

		AssociativeModelNodeScopeObject modelScope = getAssociativeModelNode(scope);
		if( modelScope != null ) {

			return modelScope.isOfConcept(concept);
		}

		return false;
	}


	private static AssociativeModelNodeScopeObject getAssociativeModelNode(InputScopeObject scope) {
		InputScopeObject currentScope = scope;

		if (InputScopeList.class.isInstance(scope)) {
			InputScopeList scopeList = (InputScopeList) scope;
			currentScope = scopeList.getScope(AssociativeModelInputManager.INPUT_SCOPE_TYPE_MODEL);
		}

		return (AssociativeModelNodeScopeObject.class.isInstance(currentScope)) ?
				(AssociativeModelNodeScopeObject) currentScope : null;
	}

    /**
     * Every inclusion must be set and no exclusion may be, and checking stops at the first
     * failure. A scope without a model node passes. For example, with inclusions {a} and
     * exclusions {b}: a="true" with b="false" or b absent passes, while a absent fails.
     */
    public static boolean passesFilters(Set<String> inclusionsSet, Set<String> exclusionsSet, InputScopeList node)
    {
        if( inclusionsSet == null && exclusionsSet == null ) {
            return true;
        }

        AssociativeModelNodeScopeObject modelScope = getAssociativeModelNode(node);
        if( modelScope != null ) {
            boolean passes = true;
            if( inclusionsSet != null ) {
                Iterator<String> inclusionIterator = inclusionsSet.iterator();
                while( inclusionIterator.hasNext() ) {
                    String inclusion = inclusionIterator.next();
                    passes = checkProperty(modelScope, inclusion);
                    if( !passes ) {
                        break;
                    } 
                }                
            }

            if( passes && exclusionsSet != null ) {
                Iterator<String> exclusionIterator = exclusionsSet.iterator();
                while( exclusionIterator.hasNext() ) {
                    String exclusion = exclusionIterator.next();
                    passes = !checkProperty(modelScope, exclusion);
                    if( !passes ) {
                        break;
                    }
                }                
            }

            return passes;
        }

        return true;
    }

    /**
     * A missing property counts as unset. Any present value other than exactly "false", such as
     * "FALSE" or "0", counts as set.
     */
    private static boolean checkProperty(AssociativeModelNodeScopeObject nodeScopeObj, String prop)
    {
        String propValue = nodeScopeObj.getDataItemProperty(prop);
        if( propValue != null ) {
            return !"false".equals(propValue);
        } 

        return false; 
    }

    /**
     * Splits on commas. StringTokenizer drops empty tokens but keeps whitespace, so "a,,b" gives
     * {a, b} and "a, b" gives {"a", " b"}.
     */
    private static Set<String> generateSet(String items)
    {
        Set<String> itemsSet = new HashSet<String>();
        
        if( items != null ) {
            StringTokenizer itemsTokens = new StringTokenizer(items, ",", false);            
            while( itemsTokens.hasMoreTokens() ) {
                itemsSet.add(itemsTokens.nextToken());
            }            
        }

        return itemsSet;
    }
}
