package com.ibm.aurora.visCoach.xPathRulesExtensions;

import com.ibm.aurora.visCoach.core.rules.xml.IVisRuleLoader;
import com.ibm.aurora.visCoach.core.rules.xml.XMLRulesManager;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

/**
 * XPathRulesManager
 * Extension of the XMLRulesManager which deals with VisRules that use XPaths to process vis XML and return information.
 */
public class XPathRulesManager extends XMLRulesManager<XPathVisRule> {

    private static final String RESOURCE_RULES = "/rules/rules.xml";
    private static final String RESOURCE_MAPPING = "/rulesmap/rulesMapping.xml";

    public XPathRulesManager (String rulesfile, String rulesMappingFile) throws Exception {
        // A null file name becomes a null array, not an array holding null, so load receives null
        // for that argument.
        this(null == rulesfile ? null : new String[] {rulesfile}, null == rulesMappingFile ? null : new String[] {rulesMappingFile});
    }
    
    public XPathRulesManager (String[] ruleFiles, String[] mappingfile) throws Exception {
        this(ruleFiles, mappingfile, XPathFactory.newInstance().newXPath());
    }
    
    public XPathRulesManager (String[] ruleFiles, String[] mappingfile, XPath xpath) throws Exception {
        super(new XPathRuleFactory());
        IVisRuleLoader<XPathVisRule> visRuleLoader = new XPathVisRuleXMLLoader(xpath);
        // This must run before load below so that rules from the given files can override the
        // bundled base rules.
        loadBaseResources(visRuleLoader);
        load(ruleFiles, mappingfile, visRuleLoader);
    }

    private void loadBaseResources(IVisRuleLoader<XPathVisRule> visRuleLoader) {
        // Loads the base rules bundled as resources.
        // Rules loaded afterwards from the given files may overwrite them.
        try {
            load(this.getClass().getResourceAsStream(RESOURCE_RULES), this.getClass().getResourceAsStream(RESOURCE_MAPPING), visRuleLoader);
        } catch (Exception e) {
            // A failure here is only printed, so construction still goes on with the given files.
            e.printStackTrace();
        }
    }
}
