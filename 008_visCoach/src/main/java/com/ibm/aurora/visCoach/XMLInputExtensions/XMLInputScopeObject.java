/*
 * Stores XML input nodes by name in a map, with a separate list that records the names in their
 * first-insertion order. Together these give lookup by tag and a stable order of inputs. In
 * setInput and getInput, a null tag means the first name in the list. clone copies both
 * containers, so the copy can gain or lose entries without affecting the original, but the Node
 * objects are shared.
 */
package com.ibm.aurora.visCoach.XMLInputExtensions;

import com.ibm.aurora.visCoach.core.inputs.InputManager;
import com.ibm.aurora.visCoach.core.inputs.InputScopeObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/** XML Inputs storage helper class */
public class XMLInputScopeObject extends InputScopeObject {
    public XMLInputScopeObject(InputManager inputManager) {
        super(inputManager);
        _inputsMap = new HashMap<String, Node>();
        _inputNames = new ArrayList<String>();
    }

    protected XMLInputScopeObject(XMLInputScopeObject iScopeObject) {
        super(iScopeObject);
        // Only the containers are copied here, so both scopes refer to the same Node objects.
        _inputsMap = new HashMap<String, Node>(iScopeObject._inputsMap.size());
        _inputsMap.putAll(iScopeObject._inputsMap);
        _inputNames = new ArrayList<String>(iScopeObject._inputNames.size());
        _inputNames.addAll(iScopeObject._inputNames);
    }

    @Override
    public XMLInputScopeObject clone() {
        return new XMLInputScopeObject(this);
    }

    public void setInput(String tag, Node input) {
        String inputName = getInputRootName(tag);
        // A name is appended only the first time it is seen, so setting an existing name again
        // replaces its node but keeps its place.
        if (!_inputsMap.containsKey(inputName)) {
            _inputNames.add(inputName);
        }
        _inputsMap.put(inputName, input);
    }

    public Node getInput(String tag) {
        String inputName = getInputRootName(tag);
        return _inputsMap.get(inputName);
    }

    public List<String> getInputNames() {
        // This returns the live list, so any change a caller makes also changes this scope's name
        // order.
        return _inputNames;
    }

    /** moves an input element from one tag to another */
    public void moveInput(String oldTag, String newTag) {
        // Tags are used exactly as given, with no null default. An unknown oldTag leaves null
        // stored under newTag.
        Node input = _inputsMap.get(oldTag);
        _inputsMap.remove(oldTag);
        _inputsMap.put(newTag, input);

        // The matching name is replaced at the same index, so the position of the input in the
        // order is kept.
        for (int i = 0; i < _inputNames.size(); i++) {
            if (_inputNames.get(i).equals(oldTag)) {
                _inputNames.remove(i);
                _inputNames.add(i, newTag);
            }
        }
    }

    /** returns the given tag, or the first input name when no tag is given */
    private String getInputRootName(String tag) {
        String inputName = tag;
        if (inputName == null) {
            // If no inputs exist yet, get(0) throws IndexOutOfBoundsException.
            inputName = _inputNames.get(0);
        }
        return inputName;
    }

    private Map<String, Node> _inputsMap = null;
    private List<String> _inputNames = null;
}
