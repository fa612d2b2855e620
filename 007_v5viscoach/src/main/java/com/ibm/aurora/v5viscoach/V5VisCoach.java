/*
 * Sets up a coach over V5 templates and rules, building every path by appending a fixed subpath to
 * one root directory, with a relative default root when none is given. The static factory builds
 * the rules manager from that layout, and the constructors register its XPath parameters and hide
 * zero-or-lower scores. The query overloads pass a new default match record factory to the base,
 * and resolveTemplate rewrites the first empty default namespace in the base output.
 */
package com.ibm.aurora.v5viscoach;

import com.ibm.aurora.visCoach.Coach;
import com.ibm.aurora.visCoach.VariationMatchRecFactory;
import com.ibm.aurora.visCoach.core.IVariationsInitializationHandle;
import com.ibm.aurora.visCoach.core.VisCoachException;
import com.ibm.aurora.visCoach.core.output.OutputManager;
import com.ibm.aurora.visCoach.core.output.VariationGroupRec;
import com.ibm.aurora.visCoach.core.output.variationMatchRec;
import com.ibm.aurora.visCoach.xPathParameters.XPathParameterRegistrationHandler;

import java.util.List;

public class V5VisCoach extends Coach
{
	///
	///Constructors
	///
	
	public V5VisCoach(V5RulesManager v5RulesManager)
	{
		// Delegates with the static default root, so templates are read from
		// ../templates/viscoach/V5vistemplates.
		this(_sTemplateRoot, v5RulesManager);
		setHideZeroScoresOrLower(true);
	}
	
	public V5VisCoach(String sTemplateRootDir, V5RulesManager v5RulesManager)
	{
		// The template directory is the root plus the fixed subdirectory, so root "/data" gives
		// "/data/V5vistemplates".
		super(sTemplateRootDir + _sTemplateDir, v5RulesManager, null);
		// Registration needs the base's parameter factory, so it can only run after the super call
		// has built it.
		new XPathParameterRegistrationHandler(v5RulesManager).register(getParameterFactory());
		setHideZeroScoresOrLower(true);
		setMessageFileName("v5viscoach");
	}
	
	///
	/// Public Methods
	///
	
	public static V5RulesManager createXPathRulesManager(String sTemplateRootDir) throws Exception
	{
		// A null root falls back to the default, which puts the rules at
		// ../templates/viscoach/V5rules/rules.xml.
		if (null == sTemplateRootDir)
		{
			return new V5RulesManager(_sTemplateRoot + _rulesFilePath, _sTemplateRoot + _rulesMappingFilePath);			
		}
		
		return new V5RulesManager(sTemplateRootDir + _rulesFilePath, sTemplateRootDir + _rulesMappingFilePath);		
	}
	
	/*
	 * Overloads using a default VariationMatchRecFactory
	 * */
	public List< variationMatchRec > getTemplateVariations( IVariationsInitializationHandle handle,  
			 OutputManager outputManager, String templateId, String locale )
	 		throws VisCoachException
	 {
		// Each call gets a new default factory, and the other overloads below do the same.
		return super.getTemplateVariations(handle, outputManager, templateId, new VariationMatchRecFactory(), locale);
	 }
	 
	public List< variationMatchRec > getAllVariations( IVariationsInitializationHandle handle,  OutputManager outputManager, String locale )
			throws VisCoachException
	 {
		return super.getAllVariations(handle, outputManager, new VariationMatchRecFactory(), locale);
	 }
	
	public String getBestResolvedVariation( IVariationsInitializationHandle handle, OutputManager outputManager, String locale )
			throws VisCoachException
	 {
		return super.getBestResolvedVariation(handle, outputManager, new VariationMatchRecFactory(), locale);
	 }
	
	public List< VariationGroupRec< variationMatchRec > > getVariationsFromGroup( IVariationsInitializationHandle handle,  OutputManager outputManager, String group, String locale )
			throws VisCoachException
	 {
		return super.getVariationsFromGroup(handle, outputManager, group, new VariationMatchRecFactory(), locale);
	 } 	 
	
	@Override
	public String resolveTemplate(
          IVariationsInitializationHandle handle, 
          OutputManager outputManager, 
          String templateId,
          String variationId) throws VisCoachException
	  {
		String resolvedTemplate = super.resolveTemplate(handle, outputManager, templateId, variationId);		
		// replaceFirst treats its first argument as a regular expression and changes only the
		// first match, so any later empty namespace declarations stay as they are.
		resolvedTemplate = resolvedTemplate.replaceFirst("xmlns=\"\"", "xmlns=\"http://developer.cognos.com/schemas/report/10.0/\"");
		return resolvedTemplate;
	  }
	
	///
	/// Private member fields
	///
	private static String _sTemplateRoot = "../templates/viscoach";
	private static String _sTemplateDir = "/V5vistemplates";
    /**
     * Subpaths begin with a slash because they are appended directly to a root that has no
     * trailing separator.
     */
    private static String _rulesFilePath = "/V5rules/rules.xml";
    private static String _rulesMappingFilePath = "/V5rules/rulesMapping.xml";
}
