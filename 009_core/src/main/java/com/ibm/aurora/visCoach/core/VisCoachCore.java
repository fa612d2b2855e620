/*
 * Ranks visualization templates and their variations against user input and resolves the chosen
 * one into output. A caller builds the core with a rules manager, sets the template service, and
 * calls initializeFromInput to get a handle, which every later method takes. getTemplateMatches
 * validates and scores each template known to the rules; its sorted result feeds group ranking,
 * variation listing, grouping by variation and best-variation resolution. The score manager, rules
 * manager, parameter factory and hide-zero flag are shared by all of these calls.
 */
package com.ibm.aurora.visCoach.core;

import com.ibm.aurora.visCoach.core.inputs.InputManager;
import com.ibm.aurora.visCoach.core.logging.DefaultDebugLogger;
import com.ibm.aurora.visCoach.core.logging.IDebugLogger;
import com.ibm.aurora.visCoach.core.output.IVariationMatchRecFactory;
import com.ibm.aurora.visCoach.core.output.OutputManager;
import com.ibm.aurora.visCoach.core.output.VariationGroupRec;
import com.ibm.aurora.visCoach.core.output.templateMatchRec;
import com.ibm.aurora.visCoach.core.output.variationMatchRec;
import com.ibm.aurora.visCoach.core.parameter.VisParentParameter;
import com.ibm.aurora.visCoach.core.parameter.parameterFactory.ParameterFactory;
import com.ibm.aurora.visCoach.core.parameter.parameterFactory.VisCoachCoreParameterRegistrationHandler;
import com.ibm.aurora.visCoach.core.rules.RulesManager;
import com.ibm.aurora.visCoach.core.rules.VisRule;
import com.ibm.aurora.visCoach.core.score.ScoreManager;
import com.ibm.aurora.visCoach.core.score.ScoreRec;
import com.ibm.aurora.visCoach.core.utils.ILocalizer;
import com.ibm.aurora.visCoach.core.variationengine.VariationManager;
import com.ibm.aurora.visCoach.core.visTemplate.VisTemplate;
import com.ibm.aurora.visCoach.core.visTemplate.VisTemplateService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VisCoachCore {

	/**
	 * Stays null until setTemplateService runs, and every matching or resolving method
	 * dereferences it, so it must be set before any of them is called.
	 */
	private VisTemplateService _templatesService = null;
	private final RulesManager<? extends VisRule> _rulesManager;

	private final ScoreManager _scoreManager;

	private final IDebugLogger _debugLogger;

	private final ParameterFactory _parameterFactory;
	/**
	 * When true, templates and variations scoring 0 or lower are logged as skipped rather than
	 * returned. Only the protected setter changes it, so only subclasses can turn it on.
	 */
	private boolean bHideZeroScoreOrLower;

	/**
	 * The score manager is built on the same rules manager, so validation, scoring and template
	 * properties all come from one rule set. A null logger is replaced by DefaultDebugLogger.
	 */
	public VisCoachCore(RulesManager<? extends VisRule> rulesConfig, IDebugLogger debugLogger) {
		this._rulesManager = rulesConfig;

		this._scoreManager = new ScoreManager(_rulesManager);
		if (debugLogger == null) {
			this._debugLogger = new DefaultDebugLogger();
		} else {
			this._debugLogger = debugLogger;
		}
		this._parameterFactory = new ParameterFactory();
		// Core parameter types are registered here, before any handle exists, because
		// initializeFromInput passes this factory to each new VariationManager.
		new VisCoachCoreParameterRegistrationHandler().register(this._parameterFactory);
		this.bHideZeroScoreOrLower = false;
	}
	
	public VisCoachCore(RulesManager<? extends VisRule> rulesConfig) {
		this(rulesConfig, null);
		this.bHideZeroScoreOrLower = false;
	}

	public void setTemplateService(VisTemplateService templateService) {
		this._templatesService = templateService;
	}

	public ParameterFactory getParameterFactory() {
		return this._parameterFactory;
	}

	/**
	 * The handle is a VariationManager, and the other methods cast it back to that type.
	 */
	public IVariationsInitializationHandle initializeFromInput(InputManager input) {
		this._debugLogger.writeLine("Initializing Inputs");
		return new VariationManager(this._parameterFactory, input);
	}

	/**
	 * Each template id from the rules manager is looked up, validated by the score manager,
	 * checked with isResolvable and only then scored. Ids with no template in the service are
	 * silently passed over. A null id set returns an empty list.
	 */
	public List<templateMatchRec> getTemplateMatches(IVariationsInitializationHandle handle, ILocalizer oLocalizer) {
		this._debugLogger.writeLine("Obtaining Template Matches for locale ");
		List<templateMatchRec> templateMatches = new ArrayList<templateMatchRec>();
		Set<String> templateIds = _rulesManager.getTemplateIds();
		if (templateIds != null) {
			for (String templateId : templateIds) {
                            VisTemplate template = null;
				try {
				    template = _templatesService.getTemplateById(templateId);
				    if (template != null) {
					_debugLogger.writeLine("Validating Template (" + template.getId() + ")");
					//Check if template is valid
					boolean bResult = _scoreManager.validateTemplate(handle.getInputManager(), template.getId());
					// A template failing either check is logged as invalid and never scored.
					if (bResult && template.isResolvable()){
						//Compute template score
						ScoreRec scoreRec = _scoreManager.scoreTemplate(handle.getInputManager(), template.getId());
						// Example: with the flag on, a template scoring 0.0 is skipped and one
						// scoring 0.4 is kept; with the flag off, both are kept.
						if (this.bHideZeroScoreOrLower)
						{
							if (scoreRec.score > 0)
							{
								//Template is VALID with score greater than 0.0
								templateMatchRec result = new templateMatchRec();
								result.templateId = template.getId();
								result.score = scoreRec.score;
								//Populate template properties
								result.setProperties(_rulesManager.getTemplateProperties(template.getId()));
								result.scoreDescriptions = oLocalizer.localize(scoreRec.descriptions);
								templateMatches.add(result);
								_debugLogger.writeLine("Template (" + template.getId() + ") Valid with Score: " + scoreRec.score);
							}
							else
							{
								_debugLogger.writeLine("Template (" + template.getId() + ") Skipped with Score: " + scoreRec.score);
							}
						}
						else
						{
							//Template is VALID.
							templateMatchRec result = new templateMatchRec();
							result.templateId = template.getId();
							result.score = scoreRec.score;
							//Populate template properties
							result.setProperties(_rulesManager.getTemplateProperties(template.getId()));
							result.scoreDescriptions = oLocalizer.localize(scoreRec.descriptions);
							templateMatches.add(result);
							_debugLogger.writeLine("Template (" + template.getId() + ") Valid with Score: " + scoreRec.score);
						}
					} else {
						_debugLogger.writeLine("Template (" + template.getId() + ") Invalid");
					}
				    }

				} catch (VisCoachException e) {
					e.printStackTrace();
					_debugLogger.writeLine("Exception in template(" + (template != null ? template.getId() : templateId) + "): " + e.getMessage());
				}
			}
			_debugLogger.writeLine("Sorting Templates");
			// The order comes from templateMatchRec's natural ordering. getBestResolvedVariation
			// and getRankedTemplateGroups both treat the first element as the preferred template.
			Collections.sort(templateMatches);
			_debugLogger.writeLine("Tempaltes Obtained\n");
		}

		return templateMatches;
	}

	/**
	 * Walks the sorted matches and keeps one entry per distinct "group" property, built from the
	 * first match seen for that group. Matches with no group property are left out. Example:
	 * sorted matches A(g1), B(g2), C(g1) give g1 represented by A and g2 by B, in that order.
	 */
	public List<TemplateGroupRec> getRankedTemplateGroups(IVariationsInitializationHandle handle, ILocalizer oLocalizer) {
		List<templateMatchRec> templateMatches = getTemplateMatches(handle, oLocalizer);

		List<TemplateGroupRec> groupRecs = new ArrayList<TemplateGroupRec>();

		HashSet<String> groupsSet = new HashSet<String>();

		for (templateMatchRec templateMatch : templateMatches) {

			String templateGroupName = templateMatch.getProperty("group");

			if (templateGroupName != null && !groupsSet.contains(templateGroupName)) {
				// The group's attributes come from the rules manager, with each value localized
				// and the keys kept unchanged.
				TemplateGroupRec groupRec = new TemplateGroupRec(templateGroupName, templateMatch, localizeMapValues(this._rulesManager.getGroupAttributes(templateGroupName), oLocalizer));

				groupRecs.add(groupRec);

				groupsSet.add(templateGroupName);
			}

		}

		return groupRecs;
	}

	/**
	 * Resolves the template's variation keys one at a time. A key is dropped if its "valid" info
	 * parameter is "false", if its parameter tree fails the template's own validation, or, with
	 * the hide flag set, if it scores 0 or lower. Each kept record gets the template's properties,
	 * with the template's score descriptions first and then the variation's own. An id with no
	 * template returns an empty list.
	 */
	public <VMR extends variationMatchRec> List<VMR> getTemplateVariations(IVariationsInitializationHandle handle, OutputManager outputManager, String templateId, IVariationMatchRecFactory<VMR> variationMatchRecFactory, ILocalizer oLocalizer)
			throws VisCoachException {
		this._debugLogger.writeLine("Obtaining Template (" + templateId + ") Variations");

		List<VMR> variationMatches = new ArrayList<VMR>();

		VisTemplate template = _templatesService.getTemplateById(templateId);

		// The template score is computed once, before the null check, and its descriptions are
		// reused for every variation of this template.
		ScoreRec templateScoreRec = this._scoreManager.scoreTemplate(handle.getInputManager(), templateId);

		if (template != null) {
			List<String> variationKeys = getVariationManagerFromHandle(handle).getVariationKeys(template);
			for (String key : variationKeys) {
				String sValid = resolveInfoParam(handle, outputManager, templateId, key, "valid", oLocalizer);
				// Only the exact string "false" rejects a key, so a missing "valid" parameter
				// (null) or any other value keeps the variation.
				if (!"false".equals(sValid)) {

					// The variation is resolved once for the "valid" check and again here. Both
					// resolutions use the same key and template.
					VisParentParameter parameterTree = getVariationManagerFromHandle(handle).resolveVariation(key, template);

					if (template.validateVariation(parameterTree)) {
						ScoreRec scoreRec = this._scoreManager.scoreVariation(handle.getInputManager(), parameterTree);

						if (this.bHideZeroScoreOrLower)
						{
							if (scoreRec.score > 0)
							{
								VMR variationRec = variationMatchRecFactory.createVariationMatchRec(key);
								variationRec.templateId = templateId;
								variationRec.score = scoreRec.score;
								variationRec.setProperties(this._rulesManager.getTemplateProperties(template.getId()));

								variationRec.scoreDescriptions = oLocalizer.localize(templateScoreRec.descriptions);
								variationRec.scoreDescriptions.addAll(oLocalizer.localize(scoreRec.descriptions));

								variationMatches.add(variationRec);

								this._debugLogger.writeLine("Variation (" + key + ") Score: " + scoreRec.score);
							}
							else
							{
								this._debugLogger.writeLine("Variation (" + key + ") Skipped! Score: " + scoreRec.score);
							}
						}
						else
						{
							VMR variationRec = variationMatchRecFactory.createVariationMatchRec(key);
							variationRec.templateId = templateId;
							variationRec.score = scoreRec.score;
							variationRec.setProperties(this._rulesManager.getTemplateProperties(template.getId()));

							variationRec.scoreDescriptions = oLocalizer.localize(templateScoreRec.descriptions);
							variationRec.scoreDescriptions.addAll(oLocalizer.localize(scoreRec.descriptions));

							variationMatches.add(variationRec);

							this._debugLogger.writeLine("Variation (" + key + ") Score: " + scoreRec.score);
						}
						}
					else {
						this._debugLogger.writeLine("Variation (" + key + ") Skipped! failed validation");
					}

				} else {
					this._debugLogger.writeLine("Variation (" + key + ") Not Valid, Skipping!");
				}
			}

			this._debugLogger.writeLine("Sorting Variations");

			// The sort uses variationMatchRec's natural ordering, so element 0 is the variation
			// that getBestResolvedVariation renders.
			Collections.sort(variationMatches);

		}

		this._debugLogger.writeLine("Variations Obtained\n");

		return variationMatches;
	}

	/**
	 * Collects the variations of every matched template and sorts them together, so ranking spans
	 * templates. A VisCoachException from any template's variations propagates and ends the whole
	 * call.
	 */
	public <VMR extends variationMatchRec> List<VMR> getAllVariations(IVariationsInitializationHandle handle, OutputManager outputManager, IVariationMatchRecFactory<VMR> variationMatchRecFactory, ILocalizer oLocalizer)
			throws VisCoachException {

		this._debugLogger.writeLine("Obtaining All Variations");

		List<VMR> allVariations = new ArrayList<VMR>();
		List<templateMatchRec> matchedTemplates = getTemplateMatches(handle, oLocalizer);
		for (templateMatchRec tMatchRec : matchedTemplates) {
			allVariations.addAll(getTemplateVariations(handle, outputManager, tMatchRec.templateId, variationMatchRecFactory, oLocalizer));
		}

		this._debugLogger.writeLine("Sorting All Variations");

		Collections.sort(allVariations);

		this._debugLogger.writeLine("All Variations Obtained\n");

		return allVariations;
	}

	public String resolveTemplate(IVariationsInitializationHandle handle, OutputManager output, String templateId, String variationId) throws VisCoachException {

		this._debugLogger.writeLine("Resolving template: " + templateId + " With variation key: " + variationId);

		VisTemplate template = _templatesService.getTemplateById(templateId);
		// The variation key is resolved again into a parameter tree, and the OutputManager renders
		// the template with it.
		String resolvedtemplate = output.resolveOutput(template, getVariationManagerFromHandle(handle).resolveVariation(variationId, template));
		this._debugLogger.writeLine("Template Resolved\n");

		return resolvedtemplate;
	}

	/**
	 * Takes the first template match and then that template's first variation. The result is the
	 * best variation of the top template, not the best-scoring variation across all templates.
	 * Returns null when no template matches or the top template keeps no variations.
	 */
	public <VMR extends variationMatchRec> String getBestResolvedVariation(IVariationsInitializationHandle handle, OutputManager outputManager, IVariationMatchRecFactory<VMR> variationMatchRecFactory, ILocalizer oLocalizer)
			throws VisCoachException {
		this._debugLogger.writeLine("Obtaining best Variation");

		String output = null;
		List<templateMatchRec> matchedTemplates = getTemplateMatches(handle, oLocalizer);

		if (!matchedTemplates.isEmpty()) {
			templateMatchRec bestTemplateMatch = matchedTemplates.get(0);
			List<VMR> matchedVariations = getTemplateVariations(handle, outputManager, bestTemplateMatch.templateId, variationMatchRecFactory, oLocalizer);
			if (!matchedVariations.isEmpty()) {
				VMR bestMatchedVariation = matchedVariations.get(0);
				output = resolveTemplate(handle, outputManager, bestMatchedVariation.templateId, bestMatchedVariation.variationId);
			}
		}
		return output;
	}

	public String resolveInfoParam(IVariationsInitializationHandle handle, OutputManager outputManager, String templateId, String variationId, String paramName, ILocalizer oLocalizer) throws VisCoachException {
		this._debugLogger.writeLine("Obtaining Info (" + paramName + ") from template: " + templateId + " With variation key: " + variationId);

		VisTemplate template = _templatesService.getTemplateById(templateId);

		String resolvedInfo = outputManager.resolveOutputInfo(template, getVariationManagerFromHandle(handle).resolveVariation(variationId, template), paramName);
		this._debugLogger.writeLine("Template Info Resolved\n");
		if (resolvedInfo != null) {
			// Carriage returns, newlines and tabs are removed so values can be compared exactly.
			// For example, "\tfalse\r\n" becomes "false"; spaces are not removed.
			return resolvedInfo.replaceAll("(\\r|\\n|\\t)", "");
		} else {
			return null;
		}
	}

	public ArrayList<String> resolveInfoArrayParam(IVariationsInitializationHandle handle, OutputManager outputManager, String templateId, String variationId, String paramName, ILocalizer oLocalizer)
			throws VisCoachException {
		this._debugLogger.writeLine("Obtaining Info Array (" + paramName + ") from template: " + templateId + " With variation key: " + variationId);

		VisTemplate template = _templatesService.getTemplateById(templateId);
		// Unlike resolveInfoParam, the array values are returned without whitespace stripping.
		ArrayList<String> resolvedValues = outputManager.resolveOutputArrayInfo(template, getVariationManagerFromHandle(handle).resolveVariation(variationId, template), paramName);
		this._debugLogger.writeLine("Template Info Array Resolved\n");

		return resolvedValues;
	}

	/**
	 * For templates in the given group, variations are bucketed by their "groupName" info
	 * parameter. The first variation seen for a bucket creates it and supplies its uiInfoFields,
	 * icon and title. Later variations only add their own uiInfoValues. The list keeps buckets in
	 * first-seen order, and the map finds an existing bucket by name.
	 */
	public <VMR extends variationMatchRec> List<VariationGroupRec<VMR>> getVariationsFromGroup(IVariationsInitializationHandle handle, OutputManager outputManager, String group, IVariationMatchRecFactory<VMR> variationMatchRecFactory,
			ILocalizer oLocalizer) throws VisCoachException {
		List<VariationGroupRec<VMR>> variationGroupings = new ArrayList<VariationGroupRec<VMR>>();

		Map<String, VariationGroupRec<VMR>> groupMap = new HashMap<String, VariationGroupRec<VMR>>();

		List<String> templateIds = getTemplatesFromGroup(handle, group, oLocalizer);

		for (String templateId : templateIds) {

			List<VMR> variations = getTemplateVariations(handle, outputManager, templateId, variationMatchRecFactory, oLocalizer);

			for (VMR variationMatch : variations) {

				String sValid = resolveInfoParam(handle, outputManager, templateId, variationMatch.variationId, "valid", oLocalizer);
				if (!"false".equals(sValid)) { // in case valid is not defined

					String varationGroup = resolveInfoParam(handle, outputManager, templateId, variationMatch.variationId, "groupName", oLocalizer);

					// A null groupName is a valid HashMap key, so variations with no groupName
					// share one bucket.
					VariationGroupRec<VMR> groupRec = groupMap.get(varationGroup);

					if (groupRec == null) {
						groupRec = new VariationGroupRec<VMR>(varationGroup, resolveInfoArrayParam(handle, outputManager, templateId, variationMatch.variationId, "uiInfoFields", oLocalizer));

						groupRec.properties.put("icon", resolveInfoParam(handle, outputManager, templateId, variationMatch.variationId, "icon", oLocalizer));

						groupRec.properties.put("title", resolveInfoParam(handle, outputManager, templateId, variationMatch.variationId, "title", oLocalizer));

						groupMap.put(varationGroup, groupRec);

						variationGroupings.add(groupRec);
					}

					// Field values are attached to each variation, while the field list comes from
					// whichever variation created the bucket.
					variationMatch.addFieldValues(resolveInfoArrayParam(handle, outputManager, templateId, variationMatch.variationId, "uiInfoValues", oLocalizer));

					groupRec.variations.add(variationMatch);

				}
			}
		}

		return variationGroupings;
	}

	/**
	 * Template matching runs again here, so only templates that passed validation (and the
	 * hide-zero filter) are returned, in score order.
	 */
	private List<String> getTemplatesFromGroup(IVariationsInitializationHandle handle, String groupName, ILocalizer oLocalizer) {
		List<templateMatchRec> templateMatches = getTemplateMatches(handle, oLocalizer);

		List<String> templateIds = new ArrayList<String>();

		for (templateMatchRec templateMatch : templateMatches) {

			String templateGroupName = templateMatch.getProperty("group");
			if (templateGroupName != null && templateGroupName.equals(groupName)) {
				templateIds.add(templateMatch.templateId);
			}

		}

		return templateIds;
	}

	private VariationManager getVariationManagerFromHandle(IVariationsInitializationHandle handle) {
		// This cast only succeeds for handles returned by initializeFromInput; any other
		// IVariationsInitializationHandle implementation throws ClassCastException.
		return (VariationManager) handle;
	}

	protected void setHideZeroScoresOrLower(boolean hideItems) {
		this.bHideZeroScoreOrLower = hideItems;
	}

	/**
	 * Copies the attributes into a new HashMap, localizing each value and keeping each key. The
	 * attributes map must be non-null, because its key set is iterated.
	 */
	private Map<String, String> localizeMapValues(Map<String, String> attributes, ILocalizer oLocalizer) {
		HashMap<String, String> localizedMap = new HashMap<String, String>();
		for (String key : attributes.keySet()) {
			String value = attributes.get(key);
			localizedMap.put(key, oLocalizer.localize(value));

		}

		return localizedMap;

	}

}
