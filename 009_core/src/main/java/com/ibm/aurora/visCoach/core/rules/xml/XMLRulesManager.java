/*
 * Builds visualization rules from XML documents and registers them with the inherited rules
 * manager. Each "rule" element in a rules document is turned into a rule by the factory, filled in
 * by the caller's loader, and added under its id. Mapping documents then attach lists of rule
 * references to template ids, either grouped under "templateGroup" elements or as bare
 * "templateRef" elements. Each reference is resolved through getRule by id, so the rules it names
 * must be loaded before the mapping that uses them.
 */
package com.ibm.aurora.visCoach.core.rules.xml;

import com.ibm.aurora.visCoach.core.rules.IVisRuleFactory;
import com.ibm.aurora.visCoach.core.rules.RulesManager;
import com.ibm.aurora.visCoach.core.rules.VisRule;
import com.ibm.aurora.visCoach.core.utils.xmlHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLRulesManager<VR extends VisRule> extends RulesManager<VR>
{


	/**
	 * Used both to create rules from an id and, in mappings, to create rules from whatever getRule
	 * returns.
	 */
	final IVisRuleFactory<VR> visRuleFactory;

	public XMLRulesManager(IVisRuleFactory<VR> visRuleFactory) 
	{
		this.visRuleFactory = visRuleFactory;

	}
	
	
	/**
	 * All rule files are processed before any mapping file, so a mapping here can refer to rules
	 * from any of the given rule files. A null array skips that kind of file, and an exception
	 * from any file stops the remaining ones.
	 */
	public void load(String [] rulesFiles, String [] rulesMappingFiles, IVisRuleLoader<VR> visRuleLoader) throws Exception
	{
		if (null != rulesFiles)
		{
			for (String rulesFile:rulesFiles)
			{
				loadRulesFile( rulesFile, visRuleLoader);
			}
		}
		if (null != rulesMappingFiles)
		{
			for (String rulesMappingFile:rulesMappingFiles)
			{
				loadRulesMappingFile( rulesMappingFile, visRuleLoader);
			}
		}
	}

	public void load(String rulesfile, String rulesMappingFile,IVisRuleLoader<VR> visRuleLoader) throws Exception
	{
		// A single null name stays null rather than becoming a one-element array, so the array
		// overload skips it.
		String [] rulesMappingFiles = null == rulesMappingFile ? null : new String[] {rulesMappingFile};
		String [] rulesFiles = null == rulesfile ? null : new String[] {rulesfile};
		load(rulesFiles, rulesMappingFiles, visRuleLoader);
	}

    public void load(InputStream rulesfileStream, InputStream rulesMappingStream, IVisRuleLoader<VR> visRuleLoader) throws Exception
    {
          // Same order as the file variant: rules first, then mappings.
          if (null != rulesfileStream)
          {
             loadRulesStream(rulesfileStream, visRuleLoader);
          }
          if (null != rulesMappingStream)
          {
             loadRulesMappingStream(rulesMappingStream, visRuleLoader);
          }
    }

	protected void loadRulesFile(String rulesFile, IVisRuleLoader<VR> visRuleLoader ) throws Exception
	{
		Node rulesRoot = xmlHelper.parseXMLFile(rulesFile);
		loadRules(rulesRoot, visRuleLoader);
	}

    protected void loadRulesStream(InputStream rulesStream, IVisRuleLoader<VR> visRuleLoader ) throws Exception
    {
		Node rulesRoot = xmlHelper.parseXMLStream(rulesStream);
          loadRules(rulesRoot, visRuleLoader);
    }

	private void loadRules(Node rulesRoot, IVisRuleLoader<VR> visRuleLoader ) throws Exception
	{
		NodeList rules = xmlHelper.resolveNodeListXpath(rulesRoot, "rule");

		for (int i = 0; i < rules.getLength(); i++)
		{
			// The cast assumes every matched node is an Element.
			Element rule = (Element) rules.item(i);

			String id = xmlHelper.getAttribute(rule, "id");
			// The rule is created from its id, filled from the element by the loader, and only
			// then added under that id.
			VR visRule = visRuleFactory.createVisRule(id);
			visRuleLoader.loadRuleFromNode(visRule, rule);
			addRule(id, visRule);
		}
	}
	

	
	/**
	 * loads the template rule mappings (template groups or template refs) from a file
	 * 
	 * @param rulesMappingFile
	 * @param visRuleLoader
	 * @throws Exception
	 */
	protected void loadRulesMappingFile(String rulesMappingFile, IVisRuleLoader<VR> visRuleLoader) throws Exception
	{
		Node rulesMappingRoot = xmlHelper.parseXMLFile(rulesMappingFile);
         loadRulesMapping(rulesMappingRoot, visRuleLoader);
	}
	
    protected void loadRulesMappingStream(InputStream rulesMappingStream, IVisRuleLoader<VR> visRuleLoader) throws Exception
    {
        Node rulesMappingRoot = xmlHelper.parseXMLStream(rulesMappingStream);
         loadRulesMapping(rulesMappingRoot, visRuleLoader);
    }

    private void loadRulesMapping(Node rulesMappingRoot, IVisRuleLoader<VR> visRuleLoader) throws Exception
    {
        NodeList ruleMappingGroups = xmlHelper.resolveNodeListXpath(rulesMappingRoot, "templateGroup");
        // If any templateGroup is found, the document is read as grouped, and templateRef elements
        // outside the groups are not read.
        if (ruleMappingGroups.getLength() > 0)
        {
          loadTemplateGroup(ruleMappingGroups, visRuleLoader);
        }
        else
        {
           NodeList ruleMappingRefs = xmlHelper.resolveNodeListXpath(rulesMappingRoot, "templateRef");
           loadTemplateRef(ruleMappingRefs, visRuleLoader);
        }
    }

    protected void loadTemplateRef( NodeList ruleMappingRefs, IVisRuleLoader<VR> visRuleLoader)  throws Exception
    {
       for (int i = 0; i < ruleMappingRefs.getLength(); i++)
       {
          Node templateRef = ruleMappingRefs.item(i);
          Map<String, String> attributesMap = xmlHelper.getAttributesFromNode(templateRef);
          String templateId = attributesMap.get("id");
          // Each templateRef registers both its rule list and its full attribute map under its id
          // attribute.
          addTemplateRulesList(templateId, getXMLTemplateRuleList(templateRef, visRuleLoader));
          addTemplateProperties(templateId, attributesMap);
       }
    }
	
    protected void loadTemplateGroup( NodeList ruleMappingGroups, IVisRuleLoader<VR> visRuleLoader)  throws Exception
    {
	   for (int i = 0; i < ruleMappingGroups.getLength(); i++)
	   {
          Node templateGroup = ruleMappingGroups.item(i);
          // attributes won't make it into templateAttributes, but will be in group attributes
          Map<String,String> groupAttributesMap = xmlHelper.getAttributesFromNode(templateGroup);
          String groupName = groupAttributesMap.get("name");
          // Group attributes are keyed by the group's name attribute. A group without one is
          // stored under a null key.
          _templateGroupAttributes.put(groupName, groupAttributesMap);
          // The group's rules are built once, and the same rule objects are appended to every
          // template in the group.
          List<VR> groupRules = getXMLTemplateRuleList(templateGroup, visRuleLoader);
          // getChildNodes also returns text and other nodes, so only children named templateRef
          // are used, and only direct children.
          NodeList templateRefs = templateGroup.getChildNodes();
          for (int j=0; j<templateRefs.getLength(); j++)
          {
             Node templateRef = templateRefs.item(j);
             if (templateRef.getNodeName().equals("templateRef")){ 
                Map<String, String> attributesMap = xmlHelper.getAttributesFromNode(templateRef);
                // Overwrites any "group" attribute the templateRef declared itself.
                attributesMap.put("group", groupName); // for completeness add in group attribute at template attribute level
                String templateId = attributesMap.get("id");
                // each template gets its own rules followed by the group's shared rules
                List<VR> templateRules = getXMLTemplateRuleList(templateRef, visRuleLoader);
                // For example, a template with rulerefs a and b in a group with ruleref c ends up
                // with [a, b, c].
                templateRules.addAll(groupRules);
                addTemplateRulesList(templateId, templateRules);
                addTemplateProperties(templateId, attributesMap);
             }
          }   
       }
    }
    
	
	protected List<VR> getXMLTemplateRuleList(Node templateNode, IVisRuleLoader<VR> visRuleLoader) throws Exception
	{
	    NodeList ruleRefNodes = xmlHelper.resolveNodeListXpath(templateNode, "ruleref");

	    List<VR> rules = new ArrayList<VR>();

	    for (int i = 0; i < ruleRefNodes.getLength(); i++)
	    {
	        Element ruleRefNode = (Element) ruleRefNodes.item(i);

	        String ruleId = xmlHelper.getAttribute(ruleRefNode, "id");
	        // The rule returned by getRule for the referenced id is passed to the factory. The
	        // loader then reads the ruleref element itself into the factory's result, so settings
	        // on the ruleref apply to that result.
	        VR visRule = visRuleFactory.createVisRule(getRule(ruleId));
			visRuleLoader.loadRuleFromNode(visRule, ruleRefNode);
	        rules.add(visRule);
	    }

	    return rules;
	}

}
