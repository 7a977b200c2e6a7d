/*
 * Checks how ServiceSecurityContext gets its principal and claims from Spring beans. springContext
 * builds a fresh context holding a principal provider and, when asked, a claims provider. The test
 * then reads the principal and claims and resolves access against a fixture schema. It also checks
 * that getClaimsForUser returns null when no claims provider bean exists.
 */
package com.telletix.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.telletix.data.addons.IClaimsProvider;
import com.telletix.data.addons.IPrincipalProvider;
import com.telletix.data.addons.accesscontrol.AccessControlClaims;
import com.telletix.data.addons.accesscontrol.AccessControlFixtures;
import com.telletix.data.addons.accesscontrol.AccessControlManager;
import com.telletix.data.addons.accesscontrol.ClaimSet;
import com.telletix.data.addons.accesscontrol.DefaultClaimSet;
import com.telletix.data.entity.schemamodel.AccessControlOperation;
import com.telletix.data.entity.schemamodel.IEntityType;

import java.security.Principal;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.SimpleThreadScope;

class ServiceSecurityContextTest {

	/**
	 * A Principal lambda whose name is alice; the same instance is expected back, so checks use
	 * assertSame.
	 */
	private static final Principal ALICE = () -> "alice";

	/**
	 * A "request" scope backed by SimpleThreadScope lets request-scoped beans be created without a
	 * web request, one instance per thread. Beans must be registered before refresh.
	 */
	private static AnnotationConfigApplicationContext springContext(boolean withClaims) {
		AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext();
		spring.getBeanFactory().registerScope("request", new SimpleThreadScope());
		// The supplier returns a provider, and that provider always returns ALICE.
		spring.registerBean(IPrincipalProvider.class, () -> () -> ALICE);
		if (withClaims) {
			// alice gets the Auditor right claim; any other principal name gets None.
			spring.registerBean(IClaimsProvider.class, () -> principal -> new DefaultClaimSet(AccessControlClaims.Issuer,
					AccessControlClaims.CreateUserRightClaim(principal.getName().equals("alice") ? "Auditor" : "None")));
		}
		spring.register(ServiceSecurityContext.class);
		spring.refresh();
		return spring;
	}

	@Test
	void requestContextGivesPrincipalAndClaimsThatGrantAccess() throws Exception {
		try (AnnotationConfigApplicationContext spring = springContext(true)) {
			ServiceSecurityContext context = spring.getBean(ServiceSecurityContext.class);
			assertSame(ALICE, context.getPrincipal());
			ClaimSet claims = context.getClaimsForUser();
			// After the principal has been read, the context's cached properties hold it under
			// principalprovider.
			assertSame(ALICE, context.getCachedProperties().get("principalprovider"));

			IEntityType audit = AccessControlFixtures.loadSchema().getEntity("Test.Audit");
			// The Auditor claim grants Read on Test.Audit, so asking for Read returns exactly
			// Read.
			assertEquals(EnumSet.of(AccessControlOperation.Read),
					AccessControlManager.fromClaims(claims).resolveAccess(audit, EnumSet.of(AccessControlOperation.Read)));
		}
		// Without a claims provider bean, the principal still resolves but getClaimsForUser
		// returns null.
		try (AnnotationConfigApplicationContext spring = springContext(false)) {
			ServiceSecurityContext context = spring.getBean(ServiceSecurityContext.class);
			assertSame(ALICE, context.getPrincipal());
			assertNull(context.getClaimsForUser());
		}
	}
}
