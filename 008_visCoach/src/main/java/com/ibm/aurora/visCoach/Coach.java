package com.ibm.aurora.visCoach;

import com.ibm.aurora.visCoach.XMLInputExtensions.XMLInputManager;
import com.ibm.aurora.visCoach.core.IVariationsInitializationHandle;
import com.ibm.aurora.visCoach.core.TemplateGroupRec;
import com.ibm.aurora.visCoach.core.VisCoachCore;
import com.ibm.aurora.visCoach.core.VisCoachException;
import com.ibm.aurora.visCoach.core.logging.IDebugLogger;
import com.ibm.aurora.visCoach.core.output.IVariationMatchRecFactory;
import com.ibm.aurora.visCoach.core.output.OutputManager;
import com.ibm.aurora.visCoach.core.output.VariationGroupRec;
import com.ibm.aurora.visCoach.core.output.templateMatchRec;
import com.ibm.aurora.visCoach.core.output.variationMatchRec;
import com.ibm.aurora.visCoach.core.rules.RulesManager;
import com.ibm.aurora.visCoach.core.rules.VisRule;
import com.ibm.aurora.visCoach.utils.Localizer;
import com.ibm.aurora.visCoach.utils.MessageManager;
import com.ibm.aurora.visCoach.visTemplate.VisCoachTemplateService;

import java.util.ArrayList;
import java.util.List;

/**Main class implementing the VisCoach service functionality <br>
 * <br>The service has 3 main roles: <br>
 * <br>
 * <br><b>Initialization</b> <br>
 * Receives a set of data inputs <br>
 * <br>
 * <br><b>Template matching</b> <br>
 * According to the data inputs and the provided evaluation rules, computes which <br>
 * templates are matching the data inputs, and rank their match quality <br>
 * <br>
 * <br><b>Variation selection and resolution</b> <br>
 * Given a set of data inputs and a chosen template, computes which variation <br>
 *  best fits the data inputs in a given discrete space of variations <br>
 * Variations are computed obay the set of rules provided to the service, in real-time <br>
 *  according to the current data inputs <br> 
 * Variation match quality is then ranked, and appropriate variations are selected <br>
 * Once the variation is chosen, all dynamic parameter values for that variation are <br>
 * computed according to the set of rules provided to the service <br>
 * <br>
 * <br>Usage:<br>
 * <br><b>For overall service usage</b><br>
 *  - Create an instance of the Coach<br>
 *  - Initialize with data inputs<br>
 *  - Get the ranked list of matching templates<br>
 * <br><b>For selected template visualization</b><br>
 *   -Over a selected template (or one of the ranked list results from the general service)<br>
 *  - Find best matching variation for current inputs<br>
 *  - Resolve dynamic parameter values for that variation<br> 
 *  - Get the ranked list of matching variations for current inputs <br>
 *  <br>From the client perspective, all these operations are performed in a similar way<br>
 *  with generic outputs in a similar recursive structure, where only a small number<br>
 *  of client-side-rendering-specific templates would perform the actual rendering<br>
 *  <br>
 */

public class Coach extends VisCoachCore
{
	 //Rules manager constructor - requires a pre-used custom rules manager
	 public Coach(String sTemplateDir,RulesManager<? extends VisRule> rulesManager, IDebugLogger debugLogger)
	 {
		 // The base class must be built first, because getParameterFactory() below comes from it.
		 // The same rules manager is passed on to the template service.
		 super(rulesManager, debugLogger);
		 
		 // This sets a process-wide flag in the singleton MessageManager. Until it is set, every
		 // MSG. key comes back untranslated, and creating any Coach turns it on for all of them.
		 MessageManager.initialize();
		 // Templates are read from sTemplateDir and evaluated with the rules manager given to the
		 // base class, so both use the same rules.
		 VisCoachTemplateService templatesService = new VisCoachTemplateService(sTemplateDir, getParameterFactory(), rulesManager);
		 setTemplateService(templatesService);
	 }

	 /**
	  * Registers a message properties file for every Coach in the process, not only this one.
	  * Registering the same name twice has no effect, and its bundles load on the next lookup for
	  * each locale.
	  */
	 public void setMessageFileName(String name)
	 {
		 MessageManager.addMessageFile(name);
	 }

	 //Special cases for initialization.
	 
	 /** Initialization from string inputs.
	 * Wraps string inputs as the XML strings and sends them as such to XML input manager */
	  public IVariationsInitializationHandle initializeFromInput(List<String> inputs)
	 {
	     // Each string in the list is handed to XMLInputManager as an XML document.
	     return initializeFromInput(new XMLInputManager(inputs));
	 }

	/** Special initialization case: only from 1 in XML input */
	 public IVariationsInitializationHandle initializeFromInput(String input)
	 {
	     // Wraps the single input in a one-element list so it goes down the same XML path as the
	     // list overload.
	     List<String> inputs = new ArrayList<String>();
	     inputs.add(input);
	     return initializeFromInput(inputs);
	 }
	 
	 /** Stateless template matching, given template service, list of inputs, match ranks, and current locale */
	 public List<templateMatchRec> getTemplateMatches(IVariationsInitializationHandle handle, String locale)
	 {
		 // The locale-string overloads below each build a fresh Localizer per call and delegate to
		 // the base method that takes a Localizer. The locale is expected as LL-CC or LL. A null
		 // locale fails only when a MSG. key is translated, inside MessageManager.getLocale.
		 return getTemplateMatches(handle, new Localizer(locale));
	 } 

	 /** Stateless template variation matching and ranking, given template service, list of inputs (assumes alraedy initialized) */
	public List<TemplateGroupRec> getRankedTemplateGroups(IVariationsInitializationHandle handle, String locale) throws VisCoachException
	 {
		 return getRankedTemplateGroups(handle, new Localizer(locale));
	 }

 
	 /** Resolves all variations for given template, given the list of current inputs (assumes alraedy initialized) */
	 public <VMR extends variationMatchRec> List<VMR> getTemplateVariations(
			 IVariationsInitializationHandle handle, OutputManager outputManager, String templateId, 
			 IVariationMatchRecFactory<VMR> variationMatchRecFactory, String locale) throws VisCoachException
	 {
		 return getTemplateVariations(handle, outputManager, templateId, variationMatchRecFactory, new Localizer(locale));
	 }

	 /** Collect labels, IDs and matches for all templates top-level variations, given the list of current inputs (assumes alraedy initialized) */
	 public <VMR extends variationMatchRec> List<VMR> getAllVariations(
			 IVariationsInitializationHandle handle, OutputManager outputManager, 
			 IVariationMatchRecFactory<VMR> variationMatchRecFactory, String locale) throws VisCoachException
	 {
		 return getAllVariations(handle, outputManager, variationMatchRecFactory, new Localizer(locale));
	 }
	 
	/** Resolves an info-param of a variation, given the template, variation ID, and input object scope, and a started evaluation  */
	/** Sends back a string value, assumed to be info param */ 
	public String resolveInfoParam(IVariationsInitializationHandle handle, OutputManager outputManager, 
			String templateId, String variationId, String paramName, String locale) throws VisCoachException
	{
		return resolveInfoParam(handle, outputManager, templateId, variationId, paramName, new Localizer(locale));
	}

	/** Resolves an info-param of a variation, but returns it as an array (if supported in current outputParam) */
	public ArrayList<String> resolveInfoArrayParam(IVariationsInitializationHandle handle, OutputManager outputManager, 
			String templateId, String variationId, String paramName, String locale) throws VisCoachException
	{
		return resolveInfoArrayParam(handle, outputManager, templateId, variationId, paramName, new Localizer(locale));
	}
	
	/** gets best resolved variation */
	public <VMR extends variationMatchRec> String getBestResolvedVariation(
			 IVariationsInitializationHandle handle, OutputManager outputManager, 
			 IVariationMatchRecFactory<VMR> variationMatchRecFactory, String locale) throws VisCoachException
	{
		// This calls the base overload that takes a Localizer. It cannot loop back here, because
		// the parameter types differ.
		return super.getBestResolvedVariation(handle, outputManager, variationMatchRecFactory, new Localizer(locale));
	}
	
	/** Collects the variations of the given group, localized for the given locale */
	public <VMR extends variationMatchRec> List<VariationGroupRec<VMR>>
		getVariationsFromGroup(IVariationsInitializationHandle handle, OutputManager outputManager, 
			String group, IVariationMatchRecFactory<VMR> variationMatchRecFactory, String locale) throws VisCoachException
	{
		return getVariationsFromGroup(handle, outputManager, group, variationMatchRecFactory, new Localizer(locale));
	}
}
