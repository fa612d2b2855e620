/*
 * Builds the final report XML by placing a resolved template into a deep copy of the original
 * input document. resolveOutput trims the resolved template and parses it. If the parsed node has
 * children, its first child is adopted into the copy and replaces the container that the shared
 * V5InputManager's XPath finds there. The original input document is not modified. If the template
 * is empty, parses to no node with children, or no container is found, the copy is serialized
 * unchanged.
 */
package com.ibm.aurora.v5viscoach;

import com.ibm.aurora.visCoach.LocalizableOutputExtensions.LocalizableOutputManager;
import com.ibm.aurora.visCoach.XMLInputExtensions.XMLInputScopeObject;
import com.ibm.aurora.visCoach.core.VisCoachException;
import com.ibm.aurora.visCoach.core.parameter.VisParentParameter;
import com.ibm.aurora.visCoach.core.utils.xmlHelper;
import com.ibm.aurora.visCoach.core.visTemplate.VisTemplate;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class V5OutputManager extends LocalizableOutputManager {
	
   public V5OutputManager(V5InputManager inputManager) {
	   _inputManager = inputManager;
   }
   
   ///
   /// Overriden Methods
   ///
   
   public String resolveOutput(VisTemplate template, VisParentParameter resolvedVariationTree) throws VisCoachException {
	    String resolvedTemplate = template.resolveTemplate(resolvedVariationTree).trim();		   
	    
	    // The copy is made before any checks, so even an empty template returns a serialized copy
	    // of the input.
	    Document copyOfInputDocument = getCopyOfV5InputDocument();
  
	    if (!resolvedTemplate.isEmpty())
	   	{	    		
	    	// Retreive the contents element	    	
	    	Node resolvedTemplateNode = xmlHelper.getParsedDocument(resolvedTemplate);	    	

	   		if (resolvedTemplateNode != null && resolvedTemplateNode.hasChildNodes()) 
	   		{	    			
				// Only the first child of the parsed node is inserted; any later siblings are
				// ignored.
				Node resolvedContentsNode = resolvedTemplateNode.getFirstChild();
			
				if (resolvedContentsNode != null) 
				{	    			
	    			Node copyOfRoot = copyOfInputDocument.getDocumentElement();
	    			// The container is searched in the copy, so the replacement changes only the
	    			// copy. adoptNode moves the parsed node into the copy's document, because
	    			// replaceChild rejects a node owned by another document.
	    			Node containerNode = _inputManager.getContainerFromV5Input(copyOfRoot);

	    			// Replace child node, where the report holds the container
	    			if (containerNode != null)
	    				containerNode.getParentNode().replaceChild(copyOfInputDocument.adoptNode(resolvedContentsNode), containerNode);
	    		}	
	   		}	   		
	   	}
	    
	    // Save it out using xmlHelper and return it
	    return xmlHelper.docToString(copyOfInputDocument);
  }

   
   	///
	/// Private Methods
	///
   
  private Document getCopyOfV5InputDocument()  {
	   XMLInputScopeObject xmlInputScopeObject = (XMLInputScopeObject) _inputManager.getRootScope();
	   Node rootInput = xmlInputScopeObject.getInput(null);   
	   // This deep-clones the whole owner document of the null-named input. The cast holds because
	   // cloning a Document node yields a Document.
	   return (Document)rootInput.getOwnerDocument().cloneNode(true);
  }

	///
	/// Private member fields
	///
  
  private V5InputManager _inputManager = null;
}
