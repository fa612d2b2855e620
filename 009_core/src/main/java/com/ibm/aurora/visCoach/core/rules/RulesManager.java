package com.ibm.aurora.visCoach.core.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class managing all of the VisRules for an activity. Basically just a hash map with some utilities
 * to prevent one from having to generate it themselves.
 *
 */
public class RulesManager<VR extends VisRule>{
	
	
	 /////////////////////  Rules access methods   //////////////  
	///// Methods for accessing Rules and templates
	
	/// Returns true if it has a template for the passed in id. False otherwise
	public boolean hasTemplate(String id){
		if(_templateRulesList != null && 
				_templateRulesList.containsKey(id)){
			return true;
		}else{
			return false;
		}
	}
	
	public Set<String> getTemplateIds(){
		if(_templateRulesList != null){
			return _templateRulesList.keySet();
		}else{
			return null;
		}
	}
	
	
	
	/**
	 * Retreives the set of rules defining the template with the specified id.
	 *
	 * @param id           id of the template to get the rule
	 * @return The list of rules definining the template
	 */
	public List<VR> getTemplateRules(String id){
		List<VR> ruleList = null;
		
		
		///check if it extends another template, and add all of its rules in by default
        String baseTemplate = getTemplateProperty(id, "extends");
        if (baseTemplate != null) {
            ruleList = getTemplateRules(baseTemplate);
        }
        
		if(_templateRulesList != null){
			List<VR> templateRules = _templateRulesList.get(id);
			if(templateRules!=null){
				if (ruleList == null) {
					ruleList = new ArrayList<VR>();
				}
				ruleList.addAll(templateRules);
			}
		}
		return ruleList;		
	}
	
	
	
	/**
	 * Returns the rule with the specified id.
	 *
	 * @param id The id of the rule to fetch
	 * @return The rule with the specified id
	 */
	public VR getRule(String id){
		if(_ruleList != null){
			return _ruleList.get(id);
		}else{
			return null;
		}		
	}
	
	
	
	/**
	 * Returns the specific property of the specified rule template for the specified value.
	 *
	 * @param id The id of the template to get the rule
	 * @param prop the specific property for which its value is required
	 * @return The value of the passed in property for the passed in tempalte
	 */
	public String getTemplateProperty(String id, String prop){
		if(_templatePropertiesList != null){
			Map<String, String> propList = _templatePropertiesList.get(id);
			if(propList!= null){
				return propList.get(prop);
			}
		}
		return null;
	}
	
	/**
	 * Returns the entire property list for the specified rule template.
	 *
	 * @param id The id of the rule to fetch
	 * @return The entire property list for the specific template
	 */
	public Map<String, String> getTemplateProperties(String id){
		if(_templatePropertiesList != null){
			return _templatePropertiesList.get(id);
		}else{
			return null;
		}		
	}
	
	
	/////// Protected modification methods
	
	/**
	 * Adds a specific rule to the rule list with the specified id.
	 *
	 * @param id The id of the rule to add
	 * @param add The rule to add to the hash map
	 */
	protected void addRule(String id, VR add){
		/////  Does not modify template rules
		if(_ruleList == null){
			_ruleList = new HashMap<String, VR>();		
		}
		_ruleList.put(id, add);
	}
	
	/**
	 * Adds the template property list (targets, weights, etc) for the specified id.
	 *
	 * @param id              id of the template for which the property list is to be added
	 * @param propertyList    property list for the specified template
	 */
	protected void addTemplateProperties(String id, Map<String, String> propertyList){
		if(_templatePropertiesList == null){
			_templatePropertiesList = new HashMap<String, Map<String, String>>();	
		}
		_templatePropertiesList.put(id, propertyList);
	}
	
	/**
	 * Adds a set of rules defining the specified template.
	 *
	 * @param id           id of the template for which the rules are to be added
	 * @param rulesList    list of rules defining the specified template
	 */
	protected void addTemplateRulesList(String id, List<VR> rulesList){
		if(_templateRulesList == null){
			_templateRulesList = new HashMap<String, List<VR>>();		
		}
		
		_templateRulesList.put(id, rulesList);		
	}
	
	
	private Map<String, Map<String,String>> 	_templatePropertiesList = null;
	private Map<String, List<VR>> 			_templateRulesList = null;
	private Map<String, VR> 					_ruleList = null;
	
	
	//Other classes access methods
	protected final Map<String, Map<String, String>> _templateGroupAttributes = new HashMap<String, Map<String,String>>();

	/**
	 * Retrieves the attributes for a specific group.
	 *
	 * @param name         name of the specific group
	 * @return The group attributes
	 */
	public Map<String, String> getGroupAttributes(String name){
		return _templateGroupAttributes.get(name);
	}
}
