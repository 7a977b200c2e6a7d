/*
 * Checks that each error-code exception exposes the code and user message it was built with:
 * AccessDeniedException takes ErrorCode.AccessDenied, SwisException keeps its internal message
 * apart from the user message, and InvalidArgumentException returns the number it was given.
 */
package com.telletix.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SwisExceptionTest {

	@Test
	void exceptionsCarryCodeAndUserMessage() {
		IErrorCodeException denied = new AccessDeniedException("no right on Orion.Nodes");
		assertEquals(ErrorCode.AccessDenied.getValue(), denied.getErrorCode());
		assertEquals("no right on Orion.Nodes", denied.getUserMessage());

		SwisException swis = new SwisException("internal detail", "shown to user", ErrorCode.AccessDenied);
		assertEquals("internal detail", swis.getMessage());
		assertEquals("shown to user", swis.getUserMessage());

		assertEquals(42, new InvalidArgumentException("bad", 42).getErrorCode());
	}
}
