/*
 * Checks that SWQL queries are answered or refused according to the user rights behind each
 * context's access control resolver. Every context comes from the fixtures with the host's default
 * limitations. A refused entity or property raises AccessDeniedException, whose message names the
 * entity or entity.property used in the query and whose error code is the AccessDenied value.
 */
package com.telletix.data.addons.accesscontrol;

import static com.telletix.data.addons.accesscontrol.AccessControlFixtures.context;
import static com.telletix.data.addons.accesscontrol.AccessControlFixtures.manager;
import static com.telletix.data.addons.accesscontrol.AccessControlFixtures.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telletix.data.AccessDeniedException;
import com.telletix.data.ErrorCode;
import com.telletix.data.query.QueryExecutionContext;

import java.util.List;

import org.junit.jupiter.api.Test;

class AccessControlQueryTest {

	@Test
	void queriesAreRefusedOrAnsweredByTheUsersRights() throws Exception {
		// The Other right matches no rule, yet Test.Node stays readable, as the manager test shows
		// Read granted by default.
		QueryExecutionContext none = context(null, manager(AccessControlClaims.CreateUserRightClaim("Other")));
		assertEquals(List.of("1,web01", "2,core-rtr", "3,edge-rtr"), rows("SELECT NodeID, Caption FROM Test.Node ORDER BY NodeID", none));
		// Secret is reached through Test.Server here, and the message names Test.Server, the
		// entity the query uses.
		AccessDeniedException property = assertThrows(AccessDeniedException.class, () -> rows("SELECT n.Secret FROM Test.Server n", none));
		assertEquals("Access to Test.Server.Secret denied.", property.getMessage());
		AccessDeniedException entity = assertThrows(AccessDeniedException.class, () -> rows("SELECT AuditID FROM Test.Audit", none));
		assertEquals("Access to Test.Audit denied.", entity.getMessage());
		// an abstract entity whose every concrete type is refused is refused itself
		AccessDeniedException base = assertThrows(AccessDeniedException.class, () -> rows("SELECT DeviceID FROM Test.Device", none));
		assertEquals("Access to Test.Device denied.", base.getMessage());
		// getErrorCode returns the numeric value, so it is compared with
		// ErrorCode.AccessDenied.getValue() and not with the enum.
		assertEquals(ErrorCode.AccessDenied.getValue(), base.getErrorCode());
		// With the Tech right the same base query is answered instead of refused, here with a
		// single row.
		assertEquals(List.of("5"), rows("SELECT DeviceID FROM Test.Device",
				context(null, manager(AccessControlClaims.CreateUserRightClaim("Tech")))));

		QueryExecutionContext admin = context(null, manager(AccessControlClaims.CreateUserRightClaim("NodeAdmin")));
		// NodeAdmin may read Secret on Test.Node, which yields its three values in order.
		assertEquals(List.of("s1", "s2", "s3"), rows("SELECT Secret FROM Test.Node ORDER BY Secret", admin));
		QueryExecutionContext full = context(null, manager(AccessControlClaims.FullAccessClaim));
		// Full access reads Test.Audit without the Auditor right that the rules ask for.
		assertEquals(List.of("7"), rows("SELECT AuditID FROM Test.Audit", full));
		// the plain constructor's default resolver reads everything
		assertEquals(List.of("7"), rows("SELECT AuditID FROM Test.Audit", context(null, null)));
	}
}
