/*
 * Turns an associative model into a dom4j XML document. process starts a dataContainer element
 * from the model's root container, and processContainer selects root nodes and hands each to
 * processNode, which recurses down whole-part out-edges. A metric node yields one dataItem
 * element; a category yields one dataItem per attribute node that has a data item, with its parts
 * nested under each of those elements. processDataItem and processConcept fill in attributes,
 * statistics and concept children. Each call to process builds a fresh document.
 */
package com.ibm.aurora.rare.smdrules.input;

import com.ibm.cognos.aurora.api.model.IAssociativeModel;
import com.ibm.cognos.aurora.api.model.IDataContainer;
import com.ibm.cognos.aurora.api.model.IDataItem;
import com.ibm.cognos.aurora.api.model.IDataItemStats;
import com.ibm.cognos.aurora.api.model.IEdge;
import com.ibm.cognos.aurora.api.model.INode;
import com.ibm.cognos.aurora.api.model.value.IValue;
import com.ibm.cognos.aurora.api.smd.kb.IConcept;
import com.ibm.cognos.aurora.core.xml.DOM4JUtil;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

public class AssociativeModelXMLSerializer {

	private final IAssociativeModel mModel;

	public AssociativeModelXMLSerializer(IAssociativeModel model) {
		
		mModel = model;
		
	}
	
	 // possible data item properties
	 private final String HAS_MEASURE = "hasMeasure";
	 private final String IS_EDGE = "isEdge";
	 private final String IS_MEASURE = "isMeasure";
	 private final String IS_SUMMARY= "isSummary";
	 private final String NUM_CATEGORIES = "numCategories";
	 private final String QUERY_NAME = "queryName";
	 private final String LABEL = "label";
	 private final String CAPTION = "caption";
	 private final String CALC_REF = "calcRef";
	 private final String CONDITIONAL_ELEMENT_STR = "conditionalElementStr";
	 
	public Document process() {
		Document doc = DOM4JUtil.createDocument("UTF8");
		
		// With no root container the returned document has no root element at all.
		if (mModel.getRootContainer() != null) {
			processContainer(mModel.getRootContainer(),doc.addElement("dataContainer"));
		}
		return doc;
	}
	
	private void processNode(Element elem, INode node) {
		List<INode> attributeNodes;
		List<INode> partNodes;
		
		// Metric is tested first, so a node that is both metric and category takes this branch; a
		// node that is neither writes nothing.
		if(node.isMetric())	{
			//Get children
			partNodes = new ArrayList<INode>();
			for(IEdge e : node.getOutEdges()){
				if(e.isWholePart() && e.getEnd().isMetric())
					partNodes.add(e.getEnd());
			}
			
			IDataItem dataItem = node.getDataItem();
			Element dataItemElem = elem.addElement("dataItem");
			Element conceptsElem = dataItemElem.addElement("concepts");
			
			processDataItem(dataItemElem, dataItem);
			processConcept(conceptsElem, node.getConcept(), node.getConfidenceLevel());
			
			// Parts go inside this node's own dataItem element, so the XML nesting follows the
			// whole-part tree; the whole-part edges must form no cycle, since the recursion keeps
			// no visited set.
			for(INode part : partNodes)	{
				processNode(dataItemElem,part);
			}
			
		} else if(node.isCategory()){
			//get the attributes
			attributeNodes = new ArrayList<INode>();
			partNodes = new ArrayList<INode>();
			
			for(IEdge e : node.getOutEdges()){
				
				// A whole-part edge to an attribute falls through to the next test and counts as
				// an attribute; an edge that is not whole-part to a metric or category is dropped.
				if(e.isWholePart() && (e.getEnd().isMetric() || e.getEnd().isCategory())){ //measure & categories
					partNodes.add(e.getEnd());
				}else if(e.getEnd().isAttribute()){ //attributes
					attributeNodes.add(e.getEnd());
				}
			}
			
			// if more than one attributes, make more than one dataitems
			
			for(INode attrNode : attributeNodes){
				// A category with no attribute carrying a data item writes nothing, and its parts
				// are skipped as well; with two such attributes, every part subtree is written
				// twice, once under each dataItem.
				if(null == attrNode.getDataItem())
					continue;
				IDataItem dataItem = attrNode.getDataItem();
				Element dataItemElem = elem.addElement("dataItem");
				Element conceptsElem = dataItemElem.addElement("concepts");
	
				processDataItem(dataItemElem, dataItem);
				// The concepts element gets two children, the category's concept first and then
				// the attribute's, each with its own node's confidence.
				processConcept(conceptsElem, node.getConcept(), node.getConfidenceLevel());
				processConcept(conceptsElem, attrNode.getConcept(), attrNode.getConfidenceLevel());
				
				for(INode part : partNodes)	{
					processNode(dataItemElem,part);
				}
			}
		}
		
	}
	
	private void processDataItem(Element dataItemElem, IDataItem dataItem) {
		dataItemElem.addAttribute("name",dataItem.getName());
		dataItemElem.addAttribute("type", dataItem.getDataType().toString());
		// add data item properties attributes
		addDataItemProperties(dataItem,dataItemElem);
		
		IDataItemStats stats = dataItem.getStats();
		dataItemElem.addAttribute("numValues", Long.toString(stats.count()));
		dataItemElem.addAttribute("numDistinctValues", Long.toString(stats.distinctCount()));
		dataItemElem.addAttribute("nullable", Boolean.toString(stats.isNullable()));
	}

	private void processConcept(Element conceptsElem, IConcept concept, float confidence) {
		Element conceptElem;
		
		// Attribute is tested before metric and category, so the first matching kind wins; any
		// other concept throws and aborts the whole process call.
		if (concept.isAttribute()) {
			conceptElem = conceptsElem.addElement("attribute");
		} else if (concept.isMetric()) {
			conceptElem = conceptsElem.addElement("metric");
		} else if (concept.isCategory()) {
			conceptElem = conceptsElem.addElement("category");
		} else {
			throw new RuntimeException("Unsupported concept type: " + concept.getName());
		}
		conceptElem.addAttribute("name", concept.getName());
		conceptElem.addAttribute("confidence", Float.toString(confidence));
		
		//write out isAs's
		for (String isA : concept.getIsAs()) {
			conceptElem.addElement("isA").setText(isA);
		}
		
		// write out properties
		for (String propName : concept.getPropertyNames()) {
			// The signifiedByLabel property is never written out; every other property becomes a
			// prop element.
			if("signifiedByLabel".equals(propName))
				continue;
			
			conceptElem.addElement("prop")
				.addAttribute("name", propName)
				.addAttribute("value", concept.getProperty(propName));
		}
	}

	private void processContainer(IDataContainer container, Element containerElem) {
		//make a list of the root nodes
		
		containerElem.addAttribute("name", container.getName());
		if(null != container.getType()){
			containerElem.addAttribute("type",container.getType());
		}
		
		List<INode> rootNodes = new ArrayList<INode>();
		// Root nodes keep the order in which the container returns its nodes.
		for (INode n : container.getNodes()) {
			if(isRootNode(n))
				rootNodes.add(n);
		}
		
		Element dataItemsElem = containerElem.addElement("dataItems");
		
		for(INode root : rootNodes){
			processNode(dataItemsElem,root);
		}
		
	}
	private boolean isRootNode(INode n) {//a category or metric with no whole-part in-edges is a root
		if(!(n.isCategory() || n.isMetric()))
			return false;
		
		for(IEdge e: n.getInEdges()){
			if(e.isWholePart()){
				return false;
			}
		}
		return true;
	}
	private void addDataItemProperties(IDataItem dataItem, Element dataItemElem) {
		
		setPropertyStr(LABEL,dataItem.getProperty(LABEL),dataItemElem);
		setPropertyStr(CAPTION,dataItem.getProperty(CAPTION),dataItemElem);
		setPropertyStr(QUERY_NAME,dataItem.getProperty(QUERY_NAME),dataItemElem);
		setPropertyStr(NUM_CATEGORIES,dataItem.getProperty(NUM_CATEGORIES),dataItemElem);
		setPropertyStr(CALC_REF,dataItem.getProperty(CALC_REF),dataItemElem);
		setPropertyStr(CONDITIONAL_ELEMENT_STR,dataItem.getProperty(CONDITIONAL_ELEMENT_STR),dataItemElem);
		
		// Boolean properties are always written, unlike the string ones above, which are left out
		// when the data item has no value for them.
		setPropertyBool(IS_SUMMARY, dataItem.getProperty(IS_SUMMARY),dataItemElem);
		setPropertyBool(HAS_MEASURE,dataItem.getProperty(HAS_MEASURE),dataItemElem);
		setPropertyBool(IS_MEASURE,dataItem.getProperty(IS_MEASURE),dataItemElem);
		setPropertyBool(IS_EDGE,dataItem.getProperty(IS_EDGE),dataItemElem);
		
	}
	
	private void setPropertyStr(String propName, IValue propValue,
			Element dataItemElem) {
		if(propValue != null)
			dataItemElem.addAttribute(propName, propValue.toString());
	}

	private void setPropertyBool(String propName, IValue propValue,
			Element dataItemElem) {
		// A missing property and a false value both give "false"; for example, a data item with no
		// isEdge property gets isEdge="false".
		if( propValue != null && propValue.booleanValue())
			dataItemElem.addAttribute(propName, "true");
		else dataItemElem.addAttribute(propName, "false");
		
		
	}

	
}
