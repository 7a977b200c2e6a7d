package com.telletix.data.addons.accesscontrol;

import static com.telletix.data.addons.accesscontrol.AccessControlFixtures.loadSchema;
import static com.telletix.data.addons.accesscontrol.AccessControlFixtures.manager;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telletix.data.entity.schemamodel.AccessControlOperation;
import com.telletix.data.entity.schemamodel.IEntityType;
import com.telletix.data.entity.schemamodel.IEntityVerb;
import com.telletix.data.entity.schemamodel.ISchema;

import java.util.EnumSet;

import org.junit.jupiter.api.Test;

class AccessControlManagerTest {

	/**
	 * Asking for every operation, so resolveAccess reports all that are granted.
	 */
	private static final EnumSet<AccessControlOperation> ALL = EnumSet.allOf(AccessControlOperation.class);

	@Test
	void claimsDecideAccessToEntityPropertyAndVerb() throws Exception {
		ISchema schema = loadSchema();
		IEntityType node = schema.getEntity("Test.Node");
		IEntityVerb unmanage = node.getVerbs().iterator().next();

		// A right that no rule names: read on the entity only, nothing on Secret or on the verb.
		AccessControlManager none = manager(AccessControlClaims.CreateUserRightClaim("Other"));
		AccessControlManager admin = manager(AccessControlClaims.CreateUserRightClaim("NodeAdmin"));
		AccessControlManager full = manager(AccessControlClaims.FullAccessClaim);

		assertEquals(EnumSet.of(AccessControlOperation.Read), none.resolveAccess(node, ALL));
		assertEquals(EnumSet.noneOf(AccessControlOperation.class), none.resolveAccess(node.getProperty("Secret", false), ALL));
		assertEquals(EnumSet.noneOf(AccessControlOperation.class), none.resolveAccess(unmanage, ALL));

		// NodeAdmin gets everything but Create on the entity; on Secret, Delete and Invoke drop
		// out.
		assertEquals(EnumSet.of(AccessControlOperation.Read, AccessControlOperation.Update, AccessControlOperation.Delete,
				AccessControlOperation.Invoke), admin.resolveAccess(node, ALL));
		assertEquals(EnumSet.of(AccessControlOperation.Read, AccessControlOperation.Update),
				admin.resolveAccess(node.getProperty("Secret", false), ALL));
		assertEquals(EnumSet.of(AccessControlOperation.Invoke), admin.resolveAccess(unmanage, ALL));

		// Full access grants every operation whatever the rules say.
		assertEquals(ALL, full.resolveAccess(node, ALL));
		assertEquals(ALL, full.resolveAccess(node.getProperty("Secret", false), ALL));
		assertEquals(ALL, full.resolveAccess(unmanage, ALL));
	}

	@Test
	void rulesGrantPerRightFallBackToDefaultsAndNarrowPerProperty() throws Exception {
		ISchema schema = loadSchema();
		IEntityType node = schema.getEntity("Test.Node");
		IEntityType router = schema.getEntity("Test.Router");
		IEntityType audit = schema.getEntity("Test.Audit");
		IEntityType plain = schema.getEntity("Test.Plain");
		EnumSet<AccessControlOperation> read = EnumSet.of(AccessControlOperation.Read);
		EnumSet<AccessControlOperation> nothing = EnumSet.noneOf(AccessControlOperation.class);
		AccessControlManager other = manager(AccessControlClaims.CreateUserRightClaim("Other"));
		// Lower case, because rights are matched case-insensitively.
		AccessControlManager admin = manager(AccessControlClaims.CreateUserRightClaim("nodeadmin"));

		// a rule with a right serves only holders of that right (matched case-insensitively)
		assertEquals(nothing, other.resolveAccess(audit, read));
		assertEquals(read, manager(AccessControlClaims.CreateUserRightClaim("Auditor")).resolveAccess(audit, read));
		// claims not issued by the information service give no right and no full access
		ClaimSet foreign = new DefaultClaimSet(new DefaultClaimSet(null), AccessControlClaims.FullAccessClaim,
				AccessControlClaims.CreateUserRightClaim("Auditor"));
		assertEquals(nothing, AccessControlManager.fromClaims(foreign).resolveAccess(audit, read));

		// no rules on the entity (only on a property of it) nor its bases: read and invoke by default, also for its verbs
		assertEquals(EnumSet.of(AccessControlOperation.Read, AccessControlOperation.Invoke), other.resolveAccess(plain, ALL));
		assertEquals(EnumSet.of(AccessControlOperation.Invoke), other.resolveAccess(plain.getVerbs().iterator().next(), ALL));
		// a derived entity without rules takes its base's rules, inherited properties included
		assertEquals(admin.resolveAccess(node, ALL), admin.resolveAccess(router, ALL));
		assertEquals(nothing, other.resolveAccess(router.getProperty("Secret", true), ALL));

		// a property without rules gets its entity's access except delete and invoke; its rules narrow it further
		assertEquals(EnumSet.of(AccessControlOperation.Read, AccessControlOperation.Update),
				admin.resolveAccess(node.getProperty("Caption", false), ALL));
		// Caption has no rules, so a user with no right gets only the entity's Read.
		assertEquals(read, other.resolveAccess(node.getProperty("Caption", false), ALL));
		// operationSupported asks what the rules allow at all, whatever the user's rights
		assertEquals(EnumSet.of(AccessControlOperation.Read, AccessControlOperation.Update),
				other.operationSupported(node.getProperty("Secret", false), ALL));
	}
}
