/*
 * Builds the input scope from XML. The list constructor parses every input string into a DOM node,
 * and then initialize stores each node in a fresh XMLInputScopeObject under its node name. The
 * no-argument constructor leaves the scope to the base class.
 */
package com.ibm.aurora.visCoach.XMLInputExtensions;

import com.ibm.aurora.visCoach.core.inputs.InputManager;
import com.ibm.aurora.visCoach.core.utils.xmlHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/** Basic XML Inputs manager */
public class XMLInputManager extends InputManager {
    public XMLInputManager() {
        super();
    }

    public XMLInputManager(List<String> inputs) {
        super();
        List<Node> inputObjects = new ArrayList<Node>();
        Iterator<String> i = inputs.iterator();
        while (i.hasNext()) {
            Node node = xmlHelper.parseString(i.next());
            inputObjects.add(node);
        }
        // All strings are parsed before initialize runs, so the scope is only replaced once every
        // node exists.
        initialize(inputObjects);
    }
    

    protected void initialize(List<Node> inputs) {
        // reset the input scope
        XMLInputScopeObject xmlInputScopeObject = new XMLInputScopeObject(this);
        // Any earlier scope and its inputs are discarded here.
        _inputsScope = xmlInputScopeObject;

        Iterator<Node> i = inputs.iterator();
        while (i.hasNext()) {
            Node node = i.next();
            // The node name is the key, so if two inputs share a name, the later node replaces the
            // earlier one but keeps the first one's position.
            String name = node.getNodeName();
            xmlInputScopeObject.setInput(name, node);
        }
        
    }

}
