/*
 * Declares one operation that takes access-control rules and the operations to inspect, and
 * returns an EnumSet of operations.
 */
package com.telletix.data.addons.accesscontrol;

import com.telletix.data.entity.schemamodel.AccessControlOperation;
import com.telletix.data.entity.schemamodel.IAccessControlRule;

import java.util.EnumSet;

public interface AccessControlRuleInspector {
	public abstract EnumSet<AccessControlOperation> inspectSupportedOperations(Iterable<IAccessControlRule> accessControlRules,
			EnumSet<AccessControlOperation> operationsToInspect);
}
