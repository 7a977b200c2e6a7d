/*
 * Decides which of a requested set of operations are allowed on entity types, properties and
 * verbs, for a user described by claims or by a list of right names. fromClaims turns claim sets
 * issued by the information service into either the shared full-access manager or a manager
 * holding case-insensitive rights. Each check narrows the request through the item's parent entity
 * type, that type's base types and the item's own allow rules. One inspector filters rules by the
 * user's rights; the other ignores rights and reports what the rules could grant at all.
 */
package com.telletix.data.addons.accesscontrol;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.entity.schemamodel.AccessControlOperation;
import com.telletix.data.entity.schemamodel.IAccessControl;
import com.telletix.data.entity.schemamodel.IAccessControlRule;
import com.telletix.data.entity.schemamodel.IEntityType;
import com.telletix.data.entity.schemamodel.IEntityVerb;
import com.telletix.data.entity.schemamodel.INavigationProperty;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.query.IAccessControlResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

public class AccessControlManager implements IAccessControlResolver {
	/**
	 * When true, each resolve path returns the request before any inspector runs, which matters
	 * because userRights stays null in that state.
	 */
	private final boolean fullAccess;
	private final Set<String> userRights;

	/**
	 * Built through the varargs constructor with no arguments, so it holds no rights; only rules
	 * with a null right grant it anything.
	 */
	public static final AccessControlManager Null = new AccessControlManager();
	public static final AccessControlManager FullAccess = new AccessControlManager(true);

	/**
	 * Applies when neither an entity type nor any of its base types has access control enabled; it
	 * is copied before narrowing so the field never changes.
	 */
	private final EnumSet<AccessControlOperation> DefaultAllowedOperations = EnumSet.of(AccessControlOperation.Read,
			AccessControlOperation.Invoke);

	/**
	 * Creates access control manager instance for given set of claims
	 * 
	 * @param claimSets
	 *            claims owned by the current user
	 * @return instance of access control manager for given claims
	 */
	public static AccessControlManager fromClaims(ClaimSet... claimSets) {
		return fromClaims(Arrays.asList(claimSets));
	}

	/**
	 * Creates access control manager instance for given set of claims
	 * 
	 * @param claimSets
	 *            claims owned by the current user
	 * @return instance of access control manager for given claims
	 */
	public static AccessControlManager fromClaims(Iterable<ClaimSet> claimSets) {
		// Only sets whose issuer contains the issuer identity claim count; null entries and other
		// issuers are skipped. The first counted set holding the full-access claim returns
		// FullAccess at once, dropping rights gathered so far. Otherwise each UserRight claim with
		// PossessProperty adds its resource text, skipping empty strings.
		if (claimSets == null) {
			throw new ArgumentNullException("claimSets");
		}
		List<String> userRights = new ArrayList<String>();
		for (ClaimSet claimSet : claimSets) {
			if (claimSet != null && claimSet.getIssuer().containsClaim(AccessControlClaims.IssuerIdentityClaim)) {
				if (claimSet.containsClaim(AccessControlClaims.FullAccessClaim)) {
					return FullAccess;
				} else {
					Iterable<Claim> userRightClaims = claimSet.findClaims(AccessControlClaims.ClaimTypes.UserRight,
							Rights.PossessProperty);
					for (Claim claim : userRightClaims) {
						String userRight = claim.getResource().toString();
						if (!StringUtils.isEmpty(userRight)) {
							userRights.add(userRight);
						}
					}
				}
			}
		}
		return new AccessControlManager(userRights);
	}

	/**
	 * Used only for the FullAccess singleton, so userRights is left null.
	 */
	private AccessControlManager(boolean fullAccess) {
		this.fullAccess = fullAccess;
		this.userRights = null;
	}

	public AccessControlManager(String... userRights) {
		this(Arrays.asList(userRights));
	}

	public AccessControlManager(List<String> userRights) {
		if (userRights == null) {
			throw new ArgumentNullException("userRights");
		}

		// Case-insensitive ordering makes lookups ignore case and merges duplicates such as Admin
		// and admin into one entry.
		this.userRights = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		this.userRights.addAll(userRights);
		this.fullAccess = false;
	}

	/**
	 * The resolveAccess overloads apply the user's rights through ruleInspector; the
	 * operationSupported overloads run the same walk with operationInspector.
	 */
	@Override
	public EnumSet<AccessControlOperation> resolveAccess(IEntityType entityType,
			EnumSet<AccessControlOperation> inspectedOperations) {
		return resolveAccessInternal(entityType, inspectedOperations, ruleInspector);
	}

	@Override
	public EnumSet<AccessControlOperation> resolveAccess(IProperty property,
			EnumSet<AccessControlOperation> inspectedOperations) {
		return resolveAccessInternal(property, inspectedOperations, ruleInspector);
	}

	@Override
	public EnumSet<AccessControlOperation> resolveAccess(IEntityVerb verb,
			EnumSet<AccessControlOperation> inspectedOperations) {
		return resolveAccessInternal(verb, inspectedOperations, ruleInspector);
	}

	@Override
	public EnumSet<AccessControlOperation> operationSupported(IProperty iProperty,
			EnumSet<AccessControlOperation> inspectedOperations) {
		return resolveAccessInternal(iProperty, inspectedOperations, operationInspector);
	}

	@Override
	public EnumSet<AccessControlOperation> operationSupported(IEntityType entityType,
			EnumSet<AccessControlOperation> inspectedOperations) {
		return resolveAccessInternal(entityType, inspectedOperations, operationInspector);
	}

	@Override
	public EnumSet<AccessControlOperation> operationSupported(IEntityVerb verb,
			EnumSet<AccessControlOperation> inspectedOperations) {
		return resolveAccessInternal(verb, inspectedOperations, operationInspector);
	}

	private EnumSet<AccessControlOperation> resolveAccessInternal(IEntityType entityType,
			EnumSet<AccessControlOperation> inspectedOperations, AccessControlRuleInspector inspector) {
		if (entityType == null) {
			throw new ArgumentNullException("entityType");
		}

		// An empty request yields a fresh empty set before full access or any rule is considered.
		if (inspectedOperations.size() == 0) {
			return EnumSet.noneOf(AccessControlOperation.class);
		}

		if (fullAccess) {
			// Returns the caller's own set instance, not a copy.
			return inspectedOperations;
		}

		// The first level with access control enabled decides alone; its base types are not
		// consulted.
		if (entityType.getAccessControl().isEnabled()) {
			return inspector.inspectSupportedOperations(entityType
					.getAccessControl().getAllowRules(), inspectedOperations);
		}

		IEntityType baseType = entityType.getBaseType();
		if (baseType != null) {
			return resolveAccessInternal(baseType, inspectedOperations, inspector);
		}
		// Example: no enabled level and a request of Read and Update intersect with the defaults
		// Read and Invoke to give just Read.
		EnumSet<AccessControlOperation> copy = EnumSet.copyOf(DefaultAllowedOperations);
		copy.retainAll(inspectedOperations);
		return copy;
	}

	private EnumSet<AccessControlOperation> resolveAccessInternal(IProperty property,
			EnumSet<AccessControlOperation> inspectedOperations, AccessControlRuleInspector inspector) {
		if (property == null) {
			throw new ArgumentNullException("property");
		}

		// Works on a clone so the caller's set is untouched. With Delete and Invoke stripped, a
		// request of only those yields an empty set even under full access, since this test comes
		// first.
		EnumSet<AccessControlOperation> clone = inspectedOperations.clone();
		clone.removeAll(Arrays.asList(AccessControlOperation.Delete, AccessControlOperation.Invoke));
		if (clone.size() == 0) {
			return EnumSet.noneOf(AccessControlOperation.class);
		}

		if (fullAccess) {
			// Full access returns the original request, including any Delete or Invoke in it.
			return inspectedOperations;
		}

		// The parent must be an entity type or the cast fails; its grant is the upper bound for
		// the property's own rules.
		EnumSet<AccessControlOperation> allowed = resolveAccessInternal((IEntityType) property.getParent(), clone,
				inspector);

		if (property.getAccessControl().isEnabled()) {
			allowed = inspector.inspectSupportedOperations(property.getAccessControl().getAllowRules(), allowed);
		}

		IProperty originalProperty = property;
		// A navigation property is further limited by its target type. Example: request Read,
		// Update, Delete; clone Read, Update; parent grants both; property rules grant Read; a
		// target with no enabled level gives the defaults intersected with Read, so Read.
		if (originalProperty instanceof INavigationProperty) {
			INavigationProperty navigationProperty = (INavigationProperty) originalProperty;
			allowed = resolveAccessInternal(navigationProperty.getTargetEntityType(), allowed, inspector);
		}
		return allowed;
	}

	private EnumSet<AccessControlOperation> resolveAccessInternal(IEntityVerb verb,
			EnumSet<AccessControlOperation> inspectedOperations, AccessControlRuleInspector inspector) {
		if (verb == null) {
			throw new ArgumentNullException("verb");
		}

		// Only Invoke is kept, so a request without it yields an empty set; the parent entity type
		// must grant Invoke before the verb's rules apply.
		EnumSet<AccessControlOperation> clone = inspectedOperations.clone();
		clone.retainAll(Arrays.asList(AccessControlOperation.Invoke));
		if (clone.size() == 0) {
			return EnumSet.noneOf(AccessControlOperation.class);
		}

		if (fullAccess) {
			return inspectedOperations;
		}

		EnumSet<AccessControlOperation> allowed = resolveAccessInternal((IEntityType) verb.getParent(), clone, inspector);
		if (verb.getAccessControl().isEnabled()) {
			allowed = inspector.inspectSupportedOperations(verb.getAccessControl().getAllowRules(), allowed);
		}

		return allowed;
	}

	private EnumSet<AccessControlOperation> inspectAccess(IAccessControl accessControl,
			EnumSet<AccessControlOperation> operationsToInspect, AccessControlRuleInspector inspector) {
		if (accessControl.isEnabled()) {
			return inspector.inspectSupportedOperations(accessControl.getAllowRules(),
					operationsToInspect);
		}
		return null;
	}

	private EnumSet<AccessControlOperation> inspectAccess(IAccessControl accessControl,
			EnumSet<AccessControlOperation> defaults, EnumSet<AccessControlOperation> operationsToInspect,
			AccessControlRuleInspector inspector) {
		EnumSet<AccessControlOperation> result = inspectAccess(accessControl, operationsToInspect, inspector);
		return result != null ? result : defaults;
	}

	/**
	 * Inner class so it reads this manager's userRights; the full-access path never reaches it,
	 * which keeps the null set unread.
	 */
	class RuleInspector implements AccessControlRuleInspector {
		private boolean isRuleRightMatching(String right) {
			// A rule with no right applies to every user.
			return (right == null) || userRights.contains(right);
		}

		@Override
		public EnumSet<AccessControlOperation> inspectSupportedOperations(
				Iterable<IAccessControlRule> accessControlRules,
				EnumSet<AccessControlOperation> operationsToInspect) {
			// Unions the requested operations granted by each matching rule. Example: request
			// Read, Update; a Read rule with a held right gives Read; an Update and Delete rule
			// with no right adds Update, the union equals the request and the loop stops.
			EnumSet<AccessControlOperation> result = EnumSet.noneOf(AccessControlOperation.class);
			for (IAccessControlRule rule : accessControlRules) {
				// Copied so retainAll narrows a private set instead of the rule's own.
				EnumSet<AccessControlOperation> copy = EnumSet.copyOf(rule.getOperations());
				copy.retainAll(operationsToInspect);

				if (copy.size() == 0 || !isRuleRightMatching(rule.getRight())) {
					continue;
				}

				result.addAll(copy);
				if (result.equals(operationsToInspect)) {
					break;
				}
			}
			return result;
		}
	}

	final private AccessControlRuleInspector ruleInspector = new RuleInspector();

	/**
	 * Same union as RuleInspector, but every rule counts whatever its right, so it reports what
	 * the schema can grant to any user.
	 */
	static class OperationInspector implements AccessControlRuleInspector {
		@Override
		public EnumSet<AccessControlOperation> inspectSupportedOperations(
				Iterable<IAccessControlRule> accessControlRules,
				EnumSet<AccessControlOperation> operationsToInspect) {
			EnumSet<AccessControlOperation> result = EnumSet.noneOf(AccessControlOperation.class);
			for (IAccessControlRule rule : accessControlRules) {
				EnumSet<AccessControlOperation> copy = EnumSet.copyOf(rule.getOperations());
				copy.retainAll(operationsToInspect);

				if (copy.size() == 0) {
					continue;
				}

				result.addAll(copy);
				if (result.equals(operationsToInspect)) {
					break;
				}
			}
			return result;
		}
	}

	/**
	 * Has no state, so one instance serves every operationSupported call.
	 */
	final private AccessControlRuleInspector operationInspector = new OperationInspector();
}
