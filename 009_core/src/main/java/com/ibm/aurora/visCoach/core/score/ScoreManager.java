package com.ibm.aurora.visCoach.core.score;

import com.ibm.aurora.visCoach.core.inputs.InputManager;
import com.ibm.aurora.visCoach.core.parameter.VisParameter;
import com.ibm.aurora.visCoach.core.parameter.VisParentParameter;
import com.ibm.aurora.visCoach.core.parameter.interfaces.IScorableParameter;
import com.ibm.aurora.visCoach.core.rules.RulesManager;
import com.ibm.aurora.visCoach.core.rules.VisRule;

import java.util.List;

/**
 * Validates and scores templates with their rules, and variations with the scorable parameters of their resolved tree.
 */
public class ScoreManager {

	private final RulesManager<? extends VisRule> _rulesManager;

	public ScoreManager(RulesManager<? extends VisRule> rulesManager) {
		this._rulesManager = rulesManager;
	}

	/**
	 * A template is valid when every one of its required rules resolves on the input.
	 */
	public boolean validateTemplate(InputManager input, String templateId) {
		List<? extends VisRule> rules = _rulesManager.getTemplateRules(templateId);
		if (rules != null) {
			for (VisRule rule : rules) {
				if (rule.isRequired() && !rule.isResolvable(input)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The sum of the scores of the template's scorable rules.
	 */
	public ScoreRec scoreTemplate(InputManager input, String templateId) {
		ScoreRec scoreRec = new ScoreRec();
		List<? extends VisRule> rules = _rulesManager.getTemplateRules(templateId);
		if (rules != null) {
			for (VisRule rule : rules) {
				if (rule.isScorable()) {
					scoreRec.add(rule.getScore(input), rule.getDescription());
				}
			}
		}
		return scoreRec;
	}

	/**
	 * The sum of the scores of the scorable parameters of a resolved variation tree.
	 */
	public ScoreRec scoreVariation(InputManager input, VisParentParameter resolvedTree) {
		ScoreRec scoreRec = new ScoreRec();
		addScores(resolvedTree, scoreRec);
		return scoreRec;
	}

	private void addScores(VisParameter parameter, ScoreRec scoreRec) {
		if (parameter instanceof IScorableParameter) {
			IScorableParameter scorable = (IScorableParameter) parameter;
			scoreRec.add(scorable.getScore(), scorable.getScoreDescription());
		}
		if (parameter instanceof VisParentParameter && ((VisParentParameter) parameter).hasChildren()) {
			for (VisParameter child : ((VisParentParameter) parameter).getParameters()) {
				addScores(child, scoreRec);
			}
		}
	}
}
