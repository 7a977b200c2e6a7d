/*
 * Checks VerbCache against a small Spring context. Verbs are registered once per class, mapping an
 * entity type and verb name to a method on the nodeVerbs bean. The tests then look up parameter
 * types, invoke through a VerbExecutorContext, and see how unknown verbs and throwing methods
 * behave.
 */
package com.telletix.data.verb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

class VerbCacheTest {

	/**
	 * Bean whose methods are bound as verbs: rename returns a value and unmanage always throws.
	 */
	public static class NodeVerbs {
		public String rename(String uri, int times) {
			return uri + "=" + "x".repeat(times);
		}

		public void unmanage() {
			throw new IllegalStateException("node is busy");
		}
	}

	@Configuration
	static class Config {
		@Bean
		NodeVerbs nodeVerbs() {
			return new NodeVerbs();
		}
	}

	private static AnnotationConfigApplicationContext spring;
	private static VerbCache verbs;

	@BeforeAll
	static void setUp() {
		spring = new AnnotationConfigApplicationContext(Config.class);
		verbs = new VerbCache();
		// The application context is set before any verb is registered.
		verbs.setApplicationContext(spring);
		verbs.registerVerb("Orion.Nodes", "Rename", "rename", "nodeVerbs");
		verbs.registerVerb("Orion.Nodes", "Unmanage", "unmanage", "nodeVerbs");
	}

	@AfterAll
	static void tearDown() {
		spring.close();
	}

	@Test
	void registeredVerbRunsBeanMethod() throws Throwable {
		// The parameter types come from the bound method's signature, with int kept as a
		// primitive.
		assertArrayEquals(new Class<?>[] { String.class, int.class }, verbs.getParameters("Orion.Nodes", "Rename"));

		VerbExecutorContext context = verbs.getVerbContext("Orion.Nodes", "Rename");
		context.setParameters(new Object[] { "swis://n/1", 3 });
		assertEquals("swis://n/1=xxx", context.invoke());
	}

	@Test
	void unknownVerbAndThrowingVerbReachCaller() {
		// An unregistered verb name fails at lookup, before any parameters are set.
		assertThrows(VerbExecutorException.class, () -> verbs.getVerbContext("Orion.Nodes", "Remanage"));

		VerbExecutorContext context = verbs.getVerbContext("Orion.Nodes", "Unmanage");
		context.setParameters(new Object[0]);
		// The bean's own exception reaches the caller as IllegalStateException with its message
		// kept, not wrapped in VerbExecutorException.
		IllegalStateException ex = assertThrows(IllegalStateException.class, context::invoke);
		assertEquals("node is busy", ex.getMessage());
	}
}
