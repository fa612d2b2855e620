/*
 * Enumerates every valid combination of variation choices in a parameter tree. For each
 * combination it produces a textual key, a score and the scopes bound along the way.
 * getVariationKeys seeds one empty descriptor and walks the root through
 * addCurrentParentParameterVariations, which dispatches to handlers for multi-variable, variable
 * and plain parent parameters; these recurse back through
 * getVariationKeysFromVarationParameterList for child lists. All handlers share mutable state: the
 * choices set on the parameter objects, group reservations and dependency registrations, each
 * applied before an attempt and undone after it. A null result list means the branch is rejected,
 * while an empty list means it adds nothing to the key.
 */
package com.ibm.aurora.rare.core.variationengine;

import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.VariationsInitializationHandle;
import com.ibm.aurora.rare.core.exception.CancelException;
import com.ibm.aurora.rare.core.exception.ParameterResolutionException;
import com.ibm.aurora.rare.core.exception.RAREException;
import com.ibm.aurora.rare.core.exception.VariationSerializationException;
import com.ibm.aurora.rare.core.inputs.InputScopeObject;
import com.ibm.aurora.rare.core.parameter.DependentParameter;
import com.ibm.aurora.rare.core.parameter.MultiVariableParameter;
import com.ibm.aurora.rare.core.parameter.Parameter;
import com.ibm.aurora.rare.core.parameter.ParentParameter;
import com.ibm.aurora.rare.core.parameter.VariableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IBindingParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IConditionalParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IResolutionGroupMember;
import com.ibm.aurora.rare.core.parameter.interfaces.IResolvableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IScopeParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IScorableParameter;
import com.ibm.aurora.rare.core.parameter.interfaces.IValidationParameter;
import com.ibm.aurora.rare.core.score.Score;
import com.ibm.aurora.rare.core.score.ScoreRecord;
import com.ibm.aurora.rare.core.score.ScoringRec;
import com.ibm.aurora.rare.core.variationengine.descriptors.GroupedScopeObjectDescriptor;
import com.ibm.aurora.rare.core.variationengine.descriptors.IGroupVariationDescriptor;
import com.ibm.aurora.rare.core.variationengine.descriptors.MultiDependentsDescriptor;
import com.ibm.aurora.rare.core.variationengine.descriptors.VariationDescriptor;
import com.ibm.aurora.rare.logging.ELogLevel;
import com.ibm.aurora.rare.logging.LoggingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Provides means to iterate through a given {@link ParentParameter parameter tree} and generate all possible variations as keys.
 * The variations are described unambigiously and completely to allow for later initialization of another tree with the same structure, but different contents.
 *
 */
public class VariationsSerializationsEnumerator {

	/**
	 * Every member is static, so instances are never needed.
	 */
	protected VariationsSerializationsEnumerator() {
	}
	
	/**
	 * Iterate over the parameter tree and create a list of keys that characterize all variations, that are
	 * needed to describe, in an unambiguous way, each possible structure.
	 * If bestOnly is set, only the best scoring key is returned.
	 */
	public static List<VariationKeyScorePair> getVariationKeys(IVariationsInitializationHandle handle, ParentParameter rootParameter, boolean bestOnly) throws RAREException {
		// Supplies the validation and scoring descriptors that track dependent parameters, whose
		// checks can only run once all the values they depend on are chosen.
		DependentValidationAndScoringManager validationAndScoringManager = new DependentValidationAndScoringManager(handle, rootParameter);
		List<VariationKeyScorePair> variationKeys = new ArrayList<VariationKeyScorePair>();
		List<VariationDescriptor> varationDescriptors = new ArrayList<VariationDescriptor>();
		// Single seed descriptor with an empty key carrying the manager's two dependency
		// descriptors; the root pass crosses it with the root's variations.
		varationDescriptors.add(new VariationDescriptor(new StringBuilder(), null, null, validationAndScoringManager.getValidationDescriptor(), validationAndScoringManager.getScoringDescriptor(), null));
		// firstPass is true so no comma precedes the root's keys; the casts assume the handle is a
		// VariationsInitializationHandle and throw ClassCastException otherwise.
		varationDescriptors = addCurrentParentParameterVariations(handle, rootParameter, varationDescriptors, true, false, ((VariationsInitializationHandle)handle).getLoggingManager(), bestOnly);
		// A null list means every branch failed validation or was excluded, so the result stays
		// empty.
		if (varationDescriptors!=null && !varationDescriptors.isEmpty()) {
			// Dependents that were still pending after the walk are checked and scored here, and
			// descriptors that fail are dropped.
			varationDescriptors = performFinalValidationAndScoring(varationDescriptors, ((VariationsInitializationHandle)handle).getLoggingManager());
			for (VariationDescriptor variationDescriptor : varationDescriptors) {
				variationKeys.add(new VariationKeyScorePair(variationDescriptor.getVariationKey(), new ScoringRec(variationDescriptor.getScore()), variationDescriptor.getBoundScopes()));
			}
		}
		// Runs whether or not any key survived, so the parameters do not keep the choice of the
		// last attempt; it is skipped if an exception escapes above.
		Utils.clearVariationChoices(rootParameter);
		// Sorts by VariationKeyScorePair's natural ordering; with bestOnly, the cut below keeps
		// whichever pair sorts first.
		Collections.sort(variationKeys);
		if (bestOnly && variationKeys.size() > 0) {
			// subList returns a one-element view backed by the sorted list.
			variationKeys = variationKeys.subList(0, 1);
		}
		return variationKeys;
	}

	/**
	 * Filters in place of copying scores: each surviving descriptor's own Score object gets the
	 * remaining dependents' records added.
	 */
	private static List<VariationDescriptor> performFinalValidationAndScoring(List<VariationDescriptor> varationDescriptors, LoggingManager loggingManager) throws RAREException {
		List<VariationDescriptor> finalVariationDescriptors = new ArrayList<VariationDescriptor>();
		for (VariationDescriptor variationDescriptor : varationDescriptors) {
			// Validation runs first, so a descriptor that fails is never scored.
			if (validateAllResolvedParameters(variationDescriptor.getDependentValidationDescriptor().getRemainingResolvedDependentParameters(), loggingManager)) {
				scoreAllResolvedParameters(variationDescriptor.getDependentScoringDescriptor().getRemainingResolvedDependentParameters(), variationDescriptor.getScore());
				finalVariationDescriptors.add(variationDescriptor);
			}
		}
		return finalVariationDescriptors;
	}

	/**
	 * Two phases that stop at the first failure. Non-dependent validation parameters are checked
	 * directly; then each parameter whose value is settled is registered as a dependency, and any
	 * dependents it completes are validated.
	 */
	private static boolean validateParameterList(List<Parameter> parameters, VariationDescriptor currentVariationDescriptor, LoggingManager loggingManager) throws VariationSerializationException {
		List<Parameter> validationParameters = Utils.getNonDependentParametersFromParameterList(parameters, IValidationParameter.class);
		for (Parameter param : validationParameters) {
			IValidationParameter validationParam = (IValidationParameter)param;
			try {
				if (!validationParam.isValid()) {
					if (loggingManager.canLog(ELogLevel.DEBUG)) {
						loggingManager.getLogger().debug("Validation Parameter " + ((Parameter)validationParam).getFullName() + " did not validate");
					}
					return false;
				}
			} catch (ParameterResolutionException e) {
				// A resolution error aborts the whole enumeration instead of counting as an
				// invalid variation.
				throw new VariationSerializationException(e);
			}

		}
		for (Parameter param : parameters) {
			// Only parameters with a settled value can feed dependents.
			if (canValidateDependentParameter(param)) {
				if (!validateFromNewDependency(param, currentVariationDescriptor, loggingManager)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * addDependency returns the dependents that the new registration completes; only those are
	 * validated now, and a null or empty list counts as valid.
	 */
	private static boolean validateFromNewDependency(Parameter param,
			VariationDescriptor currentVariationDescriptor, LoggingManager loggingManager) throws VariationSerializationException {
		List<DependentParameter> resolvedDependentParameters = null;
		try {
			resolvedDependentParameters = currentVariationDescriptor.getDependentValidationDescriptor().addDependency(param);
		} catch (RAREException e) {
			// Logged at error level before rethrowing, so the failing parameter's name is recorded
			// even if a caller handles the exception.
			VariationSerializationException exception = new VariationSerializationException("Error resolving parameter depedent on " + param.getFullName(), e);
			if (loggingManager.canLog()) loggingManager.getLogger().error("Cannot resolve dependency on " + param.getFullName(), exception);
			throw exception;
		}
		if (!validateAllResolvedParameters(resolvedDependentParameters, loggingManager)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Scoring counterpart of validateFromNewDependency: it registers against the scoring
	 * descriptor and adds the completed dependents' scores to the descriptor's current Score.
	 */
	private static void scoreFromNewDependency(Parameter param,
			VariationDescriptor currentVariationDescriptor, LoggingManager loggingManager) throws VariationSerializationException {
		List<DependentParameter> resolvedDependentParameters = null;
		try {
			resolvedDependentParameters = currentVariationDescriptor.getDependentScoringDescriptor().addDependency(param );
		} catch (RAREException e) {
			VariationSerializationException exception = new VariationSerializationException("Error resolving parameter depedent on " + param.getFullName(), e);
			if (loggingManager.canLog()) loggingManager.getLogger().error("Cannot resolve dependency on " + param.getFullName(), exception);
			throw exception;
		}
		scoreAllResolvedParameters(resolvedDependentParameters, currentVariationDescriptor.getScore());
	}
	
	/**
	 * The result depends only on the two descriptors: it is true while either still waits on
	 * unresolved dependencies.
	 */
	private static boolean hasUnresolvedDependentParameters(Parameter param, VariationDescriptor currentVariationDescriptor,
			LoggingManager loggingManager) {
		return currentVariationDescriptor.getDependentScoringDescriptor().hasUnresolvedDependencies() || 
			   currentVariationDescriptor.getDependentValidationDescriptor().hasUnresolvedDependencies();
	}

	/**
	 * Returns false at the first dependent that is an IValidationParameter and invalid; dependents
	 * of other kinds and a null list pass.
	 */
	private static boolean validateAllResolvedParameters(
			List<DependentParameter> resolvedDependentParameters, LoggingManager loggingManager) throws VariationSerializationException {
		if (resolvedDependentParameters!=null) {
			for (DependentParameter dependentParam : resolvedDependentParameters) {
				try {
					if (IValidationParameter.class.isInstance(dependentParam) && 
							!((IValidationParameter)dependentParam).isValid()) {
						if (loggingManager.canLog(ELogLevel.DEBUG)) {
							loggingManager.getLogger().debug("Dependent Validation Parameter " + dependentParam.getFullName() + " with dependencies: " + dependentParam.getDependentParametersNames() + " did not validate");
						}
						return false;
					} 
				} catch (ParameterResolutionException e) {
					throw new VariationSerializationException(e);
				}
			}
		}
		return true;

	}

	/**
	 * Only called after validateParameterList has succeeded for the same list, so only valid lists
	 * add score records.
	 */
	private static void scoreParameterList(List<Parameter> parameters, VariationDescriptor currentVariationDescriptor, LoggingManager loggingManager) throws VariationSerializationException {
		List<Parameter> scoringParameters = Utils.getNonDependentParametersFromParameterList(parameters, IScorableParameter.class);
		for (Parameter param : scoringParameters) {
			IScorableParameter scoringParameter = (IScorableParameter)param;
			currentVariationDescriptor.getScore().addDescribedScore(createScoreRec(scoringParameter));
		}
		for (Parameter param : parameters) {
			if (canValidateDependentParameter(param)) {
				scoreFromNewDependency(param, currentVariationDescriptor, loggingManager);
			}
		}
	}

	/**
	 * Shared gate for validation and scoring: it returns false for an unresolved resolvable
	 * parameter and for a variable parameter whose current variation index is -1, meaning no
	 * variation is chosen yet.
	 */
	private static boolean canValidateDependentParameter(Parameter param) {
		if (IResolvableParameter.class.isInstance(param) && !((IResolvableParameter)param).isResolved()) {
			return false;
		}
		if (VariableParameter.class.isInstance(param) && ((VariableParameter)param).getcurrentVariationIndex()==-1) {
			return false;
		}
		return true;
	}
	
	/**
	 * Dependents that are not IScorableParameter are skipped; a null list adds nothing.
	 */
	private static void scoreAllResolvedParameters(
			List<DependentParameter> resolvedDependentParameters, Score score) throws VariationSerializationException {
		if (resolvedDependentParameters!=null) {
			for (DependentParameter dependentParam : resolvedDependentParameters) {
				if (IScorableParameter.class.isInstance(dependentParam)) {
					score.addDescribedScore(createScoreRec((IScorableParameter)dependentParam));
				}
			}
		}
	}


	/**
	 * Pairs the parameter's score with its description; a failure to compute either is rethrown as
	 * a serialization error.
	 */
	private static ScoreRecord createScoreRec(IScorableParameter scoreParameter) throws VariationSerializationException {
		try {
			return new ScoreRecord(scoreParameter.getScore(), scoreParameter.getScoreDescription());
		} catch (ParameterResolutionException e) {
			throw new VariationSerializationException(e);
		}
	}

	/**
	 * Records bindings for every parameter in list order; those that are not binding parameters
	 * are ignored.
	 */
	private static void addBindingsToVariationDescriptor(List<Parameter> parameters, VariationDescriptor currentVariationDescriptor) throws VariationSerializationException {
		for (Parameter param : parameters) {
			addBindingToVariationDescriptor(param, currentVariationDescriptor);
		}		
	}

	private static void addBindingToVariationDescriptor(Parameter param,
			VariationDescriptor currentVariationDescriptor) throws VariationSerializationException {
		// The cast below assumes every IBindingParameter is also an IScopeParameter and throws
		// ClassCastException otherwise; the scope is stored under the parameter's full name.
		if (IBindingParameter.class.isInstance(param)) {
			InputScopeObject scope;
			try {
				scope = ((IScopeParameter)param).getScope();
			} catch (ParameterResolutionException e) {
				throw new VariationSerializationException(e);
			}
			currentVariationDescriptor.addBoundScope(param.getFullName(), scope);
		}		
	}

	/**
	 * Handles one list of sibling parameters. It returns null when the list fails validation, an
	 * empty list when it has no child parent parameters, and otherwise the cross product of those
	 * children's variations. Bindings and scores are added to currentVariationDescriptor itself
	 * before any branching.
	 */
	private static List<VariationDescriptor> getVariationKeysFromVarationParameterList(IVariationsInitializationHandle handle, List<Parameter> parameters, VariationDescriptor currentVariationDescriptor, boolean scopeChange, boolean parentIsAvariableParameter, LoggingManager loggingManager, boolean bestOnly) throws VariationSerializationException {
		List<VariationDescriptor> varationDescriptors = new ArrayList<VariationDescriptor>();
		if (validateParameterList(parameters, currentVariationDescriptor, loggingManager)) {
			addBindingsToVariationDescriptor(parameters, currentVariationDescriptor);
			scoreParameterList(parameters, currentVariationDescriptor, loggingManager);
			List<ParentParameter> parentParameters = Utils.getParentParametersFromParameterList(parameters);
			if (!parentParameters.isEmpty() && varationDescriptors!=null) {
				int numParameters = parentParameters.size();
				VariationDescriptor variationDescriptor;
				// On a scope change the new descriptor keeps score, dependency descriptors and
				// bound scopes but not the group descriptor, so the check below installs a fresh
				// empty group map for this scope.
				if (scopeChange) {
					variationDescriptor = new VariationDescriptor(new StringBuilder(), currentVariationDescriptor.getScore(), null, currentVariationDescriptor.getDependentValidationDescriptor(), currentVariationDescriptor.getDependentScoringDescriptor(), currentVariationDescriptor.getBoundScopes());
				} else {
					variationDescriptor =new VariationDescriptor(new StringBuilder() , currentVariationDescriptor);
				}
				// The empty grouped map is built from this parameter list, so reservations made by
				// the children are tracked separately from any outer group state.
				if (variationDescriptor.getGroupDescriptor()==null) {
					variationDescriptor.overwriteGroupDescriptor(Utils.createEmptyGroupedVariationMap(parameters));
				}
				varationDescriptors.add(variationDescriptor);
				// Folds each child parent parameter into the running list: the list is multiplied
				// by its variations, i==0 suppresses the leading comma, and a null result stops
				// the loop and rejects the whole list.
				for (int i =0; i < numParameters && varationDescriptors!=null; i++) {
					ParentParameter parentParameter = parentParameters.get(i);
					varationDescriptors = addCurrentParentParameterVariations(handle, parentParameter, varationDescriptors, (i==0), parentIsAvariableParameter, loggingManager, bestOnly);
				}
				if (varationDescriptors!=null) {
					for (VariationDescriptor descriptor : varationDescriptors) {
						// Keys that Utils reports as unambiguous are blanked, so they add nothing
						// to the enclosing key.
						if (Utils.isUnambiguousVariationSerializaion(descriptor.getVariationKey())) {
							descriptor.setVariationKey(new StringBuilder());
						}
						// Non-empty child keys are wrapped in parentheses, so children yielding
						// "1,0" become "(1,0)" inside the parent's key.
						if (descriptor.getVariationKey().length() > 0) {
							descriptor.setVariationKey(new StringBuilder("(")
										.append(descriptor.getVariationKey())
										.append(')'));
						}
						// Puts back the caller's group descriptor, so reservations made inside
						// this scope do not carry over to the caller's later siblings.
						if (scopeChange) {
							descriptor.overwriteGroupDescriptor(currentVariationDescriptor.getGroupDescriptor());
						}
					}
				}
			}
			return varationDescriptors;
		}
		return null;
	}

	/**
	 * Crosses every prefix descriptor with this parent's variations. For example, prefixes "0" and
	 * "1" with parent keys "a" and "b" and firstPass false give "0,a", "0,b", "1,a" and "1,b". A
	 * null result drops its prefix, and an empty one keeps the prefix with only the separator
	 * appended. The method returns null if every prefix is dropped or none is given.
	 */
	private static List<VariationDescriptor> addCurrentParentParameterVariations(IVariationsInitializationHandle handle, ParentParameter parentParameter, List<VariationDescriptor> variationsSoFar, boolean firstPass, boolean parentIsAvariableParameter, LoggingManager loggingManager, boolean bestOnly) throws VariationSerializationException {
		List<VariationDescriptor> variationKeys = null;
		// Cancellation is checked once per parent parameter visited, so a long walk stops at the
		// next parent.
		if (handle.isCanceled()) throw new CancelException();
		for (VariationDescriptor variationSoFar : variationsSoFar) {
			List<VariationDescriptor> variationKeysFromParameter = generateParentVariationKeys(handle, parentParameter, variationSoFar, parentIsAvariableParameter, loggingManager, bestOnly);
			if (variationKeysFromParameter!=null) {
				if (variationKeys==null) {
					variationKeys = new ArrayList<VariationDescriptor>();
				}
				StringBuilder keySoFar = new StringBuilder(variationSoFar.getVariationKey());
				if (!firstPass) {
					keySoFar.append(",");
				}
				if (variationKeysFromParameter.isEmpty()) {
					variationKeys.add(new VariationDescriptor(keySoFar, variationSoFar));
				} else {
					for (VariationDescriptor variationFromParent : variationKeysFromParameter) {
						// Entries whose key is null are skipped rather than appended.
						if (variationFromParent.getVariationKey()!=null) {
							// The new descriptor is based on the parent's result, so it carries
							// that branch's score, bindings and dependencies; only the key text
							// comes from the prefix.
							VariationDescriptor varDesc = new VariationDescriptor(new StringBuilder(keySoFar).append(variationFromParent.getVariationKey()), variationFromParent);
							variationKeys.add(varDesc);							
						}
						
					}
				}
			}
		}
		return variationKeys;
	}

	/**
	 * The multi-variable test comes first, so an object that matches both types is treated as
	 * multi-variable. A parent without children yields an empty list, which adds nothing but
	 * rejects nothing.
	 */
	private static List<VariationDescriptor> generateParentVariationKeys(IVariationsInitializationHandle handle, ParentParameter parentParameter, VariationDescriptor currentVariationDescriptor, boolean parentIsAvariableParameter, LoggingManager loggingManager, boolean bestOnly) throws VariationSerializationException {
		List<VariationDescriptor> variationKeys = new ArrayList<VariationDescriptor>();
		if (parentParameter.hasChildren()) {
			if (MultiVariableParameter.class.isInstance(parentParameter)) {
				variationKeys = generateMultiVariableParameterVariationKeys(handle, (MultiVariableParameter)parentParameter, currentVariationDescriptor, loggingManager, bestOnly);
			} else if (VariableParameter.class.isInstance(parentParameter)) {
				variationKeys = generateVariableParameterVariationKeys(handle, (VariableParameter)parentParameter, currentVariationDescriptor, loggingManager, bestOnly);
			} else {
				variationKeys = generateParentParameterVariationKeys(handle, parentParameter, currentVariationDescriptor,  parentIsAvariableParameter, loggingManager, bestOnly);
			}
		}
		return variationKeys;
	}

	/**
	 * Outside a variable parameter, a scope parameter in a resolution group reserves its scope in
	 * the group descriptor. If the scope is already reserved, the branch is rejected with null, so
	 * two group members cannot bind the same scope. The reservation is not released here.
	 */
	private static List<VariationDescriptor> generateParentParameterVariationKeys(IVariationsInitializationHandle handle, ParentParameter parentParameter, VariationDescriptor currentVariationDescriptor, boolean parentIsAvariableParameter, LoggingManager loggingManager, boolean bestOnly) throws VariationSerializationException {
		List<VariationDescriptor> variationKeys = new ArrayList<VariationDescriptor>();
		if (!parentIsAvariableParameter && IScopeParameter.class.isInstance(parentParameter) && IResolutionGroupMember.class.isInstance(parentParameter)) {
			IGroupVariationDescriptor currentGroupDescriptor = getCurrentGroupDescriptor((IResolutionGroupMember)parentParameter, currentVariationDescriptor.getGroupDescriptor());
			if (currentGroupDescriptor!=null && GroupedScopeObjectDescriptor.class.isInstance(currentGroupDescriptor)) {
				InputScopeObject scope;
				try {
					scope = ((IScopeParameter)parentParameter).getScope();
				} catch (ParameterResolutionException e) {
					throw new VariationSerializationException(e);
				}
				GroupedScopeObjectDescriptor groupedScopeDescriptor = (GroupedScopeObjectDescriptor)currentGroupDescriptor;
				if (groupedScopeDescriptor.isScopeReserved(scope)) {
					return null;
				}
				groupedScopeDescriptor.reserveScope(scope, true);
			}
		}
		// scopeChange is true exactly when this parent is an IScopeParameter, which gives its
		// children a fresh group map.
		variationKeys = getVariationKeysFromVarationParameterList(handle, parentParameter.getParameters(), currentVariationDescriptor, IScopeParameter.class.isInstance(parentParameter), false, loggingManager, bestOnly);
		return variationKeys;
	}

	/**
	 * Tries each allowed ordering in turn. For each, it reserves the chosen indexes in the group,
	 * activates exactly those variations, scores and validates the new dependency, and recurses
	 * into the active children. It then removes the dependencies and releases the reservations, so
	 * every ordering starts from the same state. Keys are the serialized choices followed by the
	 * child key.
	 */
	private static List<VariationDescriptor> generateMultiVariableParameterVariationKeys(IVariationsInitializationHandle handle, MultiVariableParameter multiVarParm, VariationDescriptor currentVariationDescriptor, LoggingManager loggingManager, boolean bestOnly) throws VariationSerializationException {
		List<VariationDescriptor> variationKeys = new ArrayList<VariationDescriptor>();
		try {
			IGroupVariationDescriptor currentGroupDescriptor = getCurrentGroupDescriptor(multiVarParm, currentVariationDescriptor.getGroupDescriptor());
			List<int[]> varationOrderings = getOrderingsFromMultiVariableParameter(multiVarParm, currentGroupDescriptor, loggingManager);
			// Held so each ordering's dependency scoring starts from the Score object that was
			// current on entry.
			Score currentScoreRec = currentVariationDescriptor.getScore();
			boolean hasDependencies = false;
			if (!varationOrderings.isEmpty()) {
				for (int[] varationOrdering : varationOrderings) {
					if (currentGroupDescriptor!=null) {
						for (int i = 0; i < varationOrdering.length; i++) {
							currentGroupDescriptor.reserveVariation(multiVarParm, varationOrdering[i], true);
						}
					}
					// Clearing all flags before activating the ordering's indexes leaves only this
					// ordering's variations active.
					multiVarParm.setAllVariationsInnactive();
					for (int i = 0; i < varationOrdering.length; i++) {
						multiVarParm.setVariationActive(varationOrdering[i], true);
					}
					List<Parameter> currentVariations = multiVarParm.getCurrentVariations();
					if (!hasDependencies && hasUnresolvedDependentParameters(multiVarParm, currentVariationDescriptor, loggingManager)) {
						hasDependencies = true;
					}
					currentVariationDescriptor.setScore(currentScoreRec);
					scoreFromNewDependency(multiVarParm, currentVariationDescriptor, loggingManager);
					if (validateFromNewDependency(multiVarParm,currentVariationDescriptor, loggingManager)) {
						VariationDescriptor variationDescriptor = new VariationDescriptor(new StringBuilder() , currentVariationDescriptor);
						// The child descriptor is built from currentVariationDescriptor after this
						// ordering's dependency was registered, so the sub-walk sees that state.
						variationDescriptor.cloneDescriptors(multiVarParm, currentGroupDescriptor);

						// parentIsAvariableParameter is true, so scope parameters among the
						// children skip scope reservation.
						List<VariationDescriptor> subVarationDescriptors = getVariationKeysFromVarationParameterList(handle, currentVariations, variationDescriptor , false, true, loggingManager, bestOnly);

						// A null sub-result means the active children failed, and this ordering
						// contributes no key.
						if (subVarationDescriptors!=null) {
							if (subVarationDescriptors.isEmpty()) {
								// With no child variations, the key is just the serialized choices
								// and the ordering is recorded for the pruning step.
								VariationDescriptor varDesc = new VariationDescriptor(multiVarParm.serializeVariationChoices(), variationDescriptor);
								variationKeys.add(varDesc);
								varDesc.setVariationOrder(varationOrdering);
							} else {
								for (VariationDescriptor subVariationDescriptor : subVarationDescriptors) {
									VariationDescriptor varDesc = new VariationDescriptor(multiVarParm.serializeVariationChoices().append(subVariationDescriptor.getVariationKey()), subVariationDescriptor);
									variationKeys.add(varDesc);
									varDesc.setVariationOrder(varationOrdering);
								}
							}
						}
					}
					// Undone whether or not validation passed, so a rejected ordering does not
					// leave its dependency behind for the next one.
					currentVariationDescriptor.getDependentValidationDescriptor().removeDependency(multiVarParm);
					currentVariationDescriptor.getDependentScoringDescriptor().removeDependency(multiVarParm);
					if (currentGroupDescriptor!=null) {
						for (int i = 0; i < varationOrdering.length; i++) {
							currentGroupDescriptor.reserveVariation(multiVarParm, varationOrdering[i], false);
						}
					}
				}
			}
			// null tells addCurrentParentParameterVariations to drop the prefix because no
			// ordering survived.
			if (variationKeys.isEmpty()) {
				variationKeys = null;
			} else {
				if (bestOnly) {
					// n counts how many further group bindings still need coverage: for example, a
					// group limit of 5 with maxBindings 2 and 1 reserved gives 5-2-1=2.
					int maxRequiredSize = (multiVarParm.getMaxNumBindingsInGroup() - multiVarParm.getMaxBindings());
					if (currentGroupDescriptor!=null) {
						maxRequiredSize = maxRequiredSize - currentGroupDescriptor.numReserved();
					}
					variationKeys = getMinimalBestSetWithAllCombinationsOfnNodesUnbound(variationKeys, maxRequiredSize, multiVarParm.getNumVariations(), currentVariationDescriptor);
				}
			}
			return variationKeys;
		} catch (ParameterResolutionException pre) {
			throw new VariationSerializationException(pre);
		}
	}

	/**
	 * Tries each allowed single variation index, with the same reserve, score, validate and undo
	 * cycle as the multi-variable case. A parent variation recurses with its key wrapped as
	 * choice(child). A leaf variation is kept if it is not a validation parameter or is valid. The
	 * result is null when no index is accepted.
	 */
	private static List<VariationDescriptor> generateVariableParameterVariationKeys(IVariationsInitializationHandle handle, VariableParameter varParam, VariationDescriptor currentVariationDescriptor, LoggingManager loggingManager, boolean bestOnly) throws VariationSerializationException {
		List<VariationDescriptor> variationKeys = null;
		try {
			IGroupVariationDescriptor currentGroupDescriptor = getCurrentGroupDescriptor(varParam, currentVariationDescriptor.getGroupDescriptor());
			List<Integer> allowedsubVariations = getAllowedVariationIndexesFromVariableParameter(varParam, currentGroupDescriptor);
			Score currentScoreRec = currentVariationDescriptor.getScore();
			boolean hasDependencies = false;
			for (Integer variationIndex : allowedsubVariations) {
				if (currentGroupDescriptor!=null) {
					currentGroupDescriptor.reserveVariation(varParam, variationIndex, true);
				}
				// Selecting the index changes the parameter's state, which the recursion and
				// serializeVariationChoices read.
				varParam.setcurrentVariation(variationIndex);
				Parameter currentVariation = varParam.getCurrentVariation();
				if (!hasDependencies && hasUnresolvedDependentParameters(varParam, currentVariationDescriptor, loggingManager)) {
					hasDependencies = true;
				}
				currentVariationDescriptor.setScore(currentScoreRec);
				scoreFromNewDependency(varParam, currentVariationDescriptor, loggingManager);
				if (validateFromNewDependency(varParam, currentVariationDescriptor, loggingManager)) {
					try {
						if (ParentParameter.class.isInstance(currentVariation)) {
							VariationDescriptor variationDescriptor = new VariationDescriptor(new StringBuilder() , currentVariationDescriptor);
							variationDescriptor.cloneDescriptors(varParam, currentGroupDescriptor);
							// The chosen variation's own binding, if any, is recorded before
							// descending into it.
							addBindingToVariationDescriptor(currentVariation, variationDescriptor);
							// parentIsAvariableParameter is true, so if the variation is a scope
							// parameter it does not reserve its scope in the group.
							List<VariationDescriptor> subVarationDescriptors = generateParentVariationKeys(handle, (ParentParameter)currentVariation, variationDescriptor, true, loggingManager, bestOnly);
							if (subVarationDescriptors!=null) {
								if (variationKeys==null) {
									variationKeys = new ArrayList<VariationDescriptor>();
								}
								if (subVarationDescriptors.isEmpty()) {
									VariationDescriptor varDesc = new VariationDescriptor(varParam.serializeVariationChoices(), variationDescriptor);
									variationKeys.add(varDesc);
									varDesc.setVariationIndex(variationIndex);
								} else {
									for (VariationDescriptor subVariationDescriptor : subVarationDescriptors) {
										// For example, serialized choice "2" and child key "a,b"
										// give the key "2(a,b)".
										VariationDescriptor varDesc = new VariationDescriptor(varParam.serializeVariationChoices().append('(').append(subVariationDescriptor.getVariationKey()).append(')'), subVariationDescriptor);
										variationKeys.add(varDesc);
										varDesc.setVariationIndex(variationIndex);
									}
								}
							}
						} else {
							if (!IValidationParameter.class.isInstance(currentVariation) || ((IValidationParameter)currentVariation).isValid()) {
								if (variationKeys==null) {
									variationKeys = new ArrayList<VariationDescriptor>();
								}	
								// Leaf variations need no recursion; the descriptor copies the
								// current state directly.
								VariationDescriptor varDesc = new VariationDescriptor(varParam.serializeVariationChoices(), currentVariationDescriptor);
								varDesc.cloneDescriptors(varParam, currentGroupDescriptor);
								variationKeys.add(varDesc);
								varDesc.setVariationIndex(variationIndex);
							}
						} 
					} catch (ParameterResolutionException e) {
						throw new VariationSerializationException(e);
					}
				} 
				// Undone after every index, so each attempt starts from the same dependency and
				// reservation state.
				currentVariationDescriptor.getDependentValidationDescriptor().removeDependency(varParam);
				currentVariationDescriptor.getDependentScoringDescriptor().removeDependency(varParam);
				if (currentGroupDescriptor!=null) {
					currentGroupDescriptor.reserveVariation(varParam, variationIndex, false);
				}
			}
			if (bestOnly && variationKeys != null) {
				// A variable parameter binds one variation, so one is subtracted from the group
				// limit before the reserved count.
				int maxRequiredSize =  (varParam.getMaxNumBindingsInGroup() - 1);
				if (currentGroupDescriptor!=null) {
					maxRequiredSize = maxRequiredSize - currentGroupDescriptor.numReserved();
				}
				variationKeys = getMinimalBestSetWithAllCombinationsOfnNodesUnbound(variationKeys, maxRequiredSize, varParam.getNumVariations(), currentVariationDescriptor);
			}
			return variationKeys;
		} catch (ParameterResolutionException pre) {
			throw new VariationSerializationException(pre);
		}
	}

	/**
	 * Prunes candidates after sorting them. Each candidate's choice is turned into a positional
	 * byte key, and a set of outstanding combinations is kept, starting from the empty key. A
	 * candidate whose key Utils matches against outstanding combinations is kept. Those
	 * combinations are removed and, while below n active positions, re-added extended by each of
	 * the candidate's positions. Other candidates survive only if they bring new unresolved
	 * dependents for validation or scoring.
	 */
	private static List<VariationDescriptor> getMinimalBestSetWithAllCombinationsOfnNodesUnbound(
			List<VariationDescriptor> variationKeys, int n, int numPositions, VariationDescriptor currentVariationDescriptor) {
		Collections.sort(variationKeys);
		MultiDependentsDescriptor currentValidationDescriptor = currentVariationDescriptor.getDependentValidationDescriptor();
		MultiDependentsDescriptor currentScoringDescriptor = currentVariationDescriptor.getDependentScoringDescriptor();
		
		List<VariationDescriptor> subSet = new ArrayList<VariationDescriptor>();
		// byte arrays compare by identity, so the TreeSets use this content-based comparator to
		// get value semantics for membership.
		Comparator<byte[]> byPositions = (key1, key2) -> Arrays.toString(key1).compareTo(Arrays.toString(key2));
		Set<byte[]> dissalowedCombinations = new TreeSet<byte[]>(byPositions);
		byte[] emptyKey =Utils.generatePositionalKeyFromOrdering(new int[0], numPositions);
		dissalowedCombinations.add(emptyKey);
		Set<byte[]> keptCombinations = new TreeSet<byte[]>(byPositions);
		for (VariationDescriptor varDesc : variationKeys) {
			int[] varOrder = varDesc.getVariationOrder();
			byte[] currentKey = Utils.generatePositionalKeyFromOrdering(varOrder, numPositions);
			// Once no outstanding combinations remain, or the key is already kept, no new
			// combinations are examined for this candidate.
			if (!dissalowedCombinations.isEmpty() && !keptCombinations.contains(currentKey)) {
				Set<byte[]> nonOverlappingKeys = Utils.getNonOverlappingPositionKeys(dissalowedCombinations, currentKey);
				if (nonOverlappingKeys != null) {
					for (byte[] nonOverlappingKey : nonOverlappingKeys) {
						dissalowedCombinations.remove(nonOverlappingKey);
						int keyLength = Utils.countActivePositionsInKey(nonOverlappingKey);
						// Combinations that already have n active positions are not extended,
						// which bounds the growth of the outstanding set.
						if (keyLength < n) {
							for (int position = 0; position < currentKey.length; position++) {
								if (Utils.isKeyPositionActive(currentKey, position)) {
									byte[] newKey = Utils.setKeyPositionActive(nonOverlappingKey, position);
									dissalowedCombinations.add(newKey);
								}
							}
						}
					}
					keptCombinations.add(currentKey);
				}
			}
			// Candidates sharing an already-kept key are kept too.
			if (keptCombinations.contains(currentKey)) {
				subSet.add(varDesc);
			} else {
				MultiDependentsDescriptor newValidationDescriptor = varDesc.getDependentValidationDescriptor();
				MultiDependentsDescriptor newScoringDescriptor = varDesc.getDependentScoringDescriptor();
				// Pending dependents could still change validity or score later, so such
				// candidates are not pruned.
				if (currentValidationDescriptor.hasNewConsideredUnresolvedDependentParameters(newValidationDescriptor)) {
					subSet.add(varDesc);
				}
				else if (currentScoringDescriptor.hasNewConsideredUnresolvedDependentParameters(newScoringDescriptor)) {
					subSet.add(varDesc);
				}
			}
		}
		return subSet;
	}


	/**
	 * Looks the group up by name; it returns null when the map has no entry for the group, and the
	 * map itself must not be null.
	 */
	private static IGroupVariationDescriptor getCurrentGroupDescriptor(IResolutionGroupMember resolutionGroupMember, Map<String, IGroupVariationDescriptor> groupVariationDescriptors) {
		if (groupVariationDescriptors.containsKey(resolutionGroupMember.getResolutionGroupName())) {
			return groupVariationDescriptors.get(resolutionGroupMember.getResolutionGroupName());
		}
		return null;
	}

	/**
	 * Skips indexes reserved in the group and conditional children that are invalid. When
	 * enumerateAllVariationsActive is false, the loop stops after the first allowed index. For
	 * example, with three variations, index 0 reserved and index 1 an invalid conditional, the
	 * result is [2].
	 */
	private static List<Integer> getAllowedVariationIndexesFromVariableParameter(VariableParameter varParameter, IGroupVariationDescriptor currentGroupDescriptor) throws VariationSerializationException, ParameterResolutionException {
		List<Integer> allowedVariations = new ArrayList<Integer>();
		boolean allowMultipleVariations = varParameter.enumerateAllVariationsActive();
		for (int i = 0; i < varParameter.getNumVariations(); i++) {
			if (!allowMultipleVariations && !allowedVariations.isEmpty()) break;
			if (currentGroupDescriptor==null || !currentGroupDescriptor.isVariationReserved(varParameter, i)) {
				Parameter childParam =  varParameter.getParameters().get(i);
				if (!IConditionalParameter.class.isInstance(childParam) || ((IConditionalParameter)childParam).isValid()) {
					allowedVariations.add(i);
				}
			}
		}
		return allowedVariations;
	}
	
	/**
	 * Marks reserved and invalid conditional positions as taken, and counts the free ones in
	 * bindingSize. Sizes run from min(maxBindings, free) down to the minimum, which is minBindings
	 * if sizes may vary and the maximum otherwise. For example, with 4 variations, 1 reserved,
	 * maxBindings 2, minBindings 1 and varying sizes, orderings of size 2 then size 1 are
	 * generated.
	 */
	private static List<int[]> getOrderingsFromMultiVariableParameter(MultiVariableParameter multiVarParameter, IGroupVariationDescriptor currentGroupDescriptor, LoggingManager loggingManager) throws VariationSerializationException, ParameterResolutionException {
		int bindingSize = multiVarParameter.getNumVariations();
		boolean[] reservedVariations = new boolean[bindingSize];

		if (currentGroupDescriptor!=null) {
			for (int i = 0; i < reservedVariations.length; i++) {
				boolean isReserved = currentGroupDescriptor.isVariationReserved(multiVarParameter, i);
				reservedVariations[i] = isReserved;
				if (isReserved) {
					bindingSize--;
				}
			}
		} else {
			for (int i = 0; i < reservedVariations.length; i++) {
				reservedVariations[i] = false;
			}
		}
		
		for (int i = 0; i < reservedVariations.length; i++) {
			if (!reservedVariations[i]) {
				Parameter childParam =  multiVarParameter.getParameters().get(i);
				if (IConditionalParameter.class.isInstance(childParam) && !((IConditionalParameter)childParam).isValid()) {
					reservedVariations[i]= true;
					bindingSize--;
				}
			}
		}		

		int maxSize = (multiVarParameter.getMaxBindings() > bindingSize? bindingSize: multiVarParameter.getMaxBindings());
		int minSize = multiVarParameter.allowsBindingSizeVariations()?multiVarParameter.getMinBindings():maxSize;
		// A minimum above the capped maximum raises the maximum, so the loop still runs at least
		// once.
		if (minSize > maxSize) maxSize = minSize;
		List<int[]> variations = new ArrayList<int[]>();
		// Returns no orderings when minBindings exceeds the free positions, so the caller treats
		// the parameter as rejected.
		if (multiVarParameter.getMinBindings()>bindingSize) {
			return variations;
		} 
		for (int size = maxSize; size >= minSize; size--) {
			variations.addAll(Utils.generatePossibleOrderingsForMultiGroup(reservedVariations, size, multiVarParameter.enumerateAllVariationsActive(), multiVarParameter.enumerateAllOrders(), loggingManager));
		}
		return variations;
	}

}
