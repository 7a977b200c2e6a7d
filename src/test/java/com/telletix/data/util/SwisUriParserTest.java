/*
 * Checks that SwisUriParser.Parse splits a swis URI into host, port, endpoint, entity type, key
 * filter and navigation. It also checks that toString output parses back to the same text, that
 * the port has a default, and that malformed input throws ArgumentException.
 */
package com.telletix.data.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telletix.data.ArgumentException;
import org.junit.jupiter.api.Test;

class SwisUriParserTest {

	@Test
	void parsesUriAndWritesItBack() {
		// The quoted value "a b" keeps its space and loses its quotes in the filter map.
		SwisUri uri = SwisUriParser.Parse(
				"swis://Host:17777/Orion/Orion.Nodes/NodeID=5,Caption=\"a b\"/Interfaces/InterfaceID=7");
		// The host is lowercased even though the input spells it Host.
		assertEquals("host", uri.getHost());
		assertEquals(17777, uri.getPort());
		assertEquals("Orion", uri.getEndpoint());
		assertEquals("Orion.Nodes", uri.getEntityType());
		assertEquals("5", uri.getFilter().get("NodeID"));
		assertEquals("a b", uri.getFilter().get("Caption"));
		assertEquals("Interfaces", uri.getNavigation().getNavigationProperty());
		assertEquals("7", uri.getNavigation().getFilter().get("InterfaceID"));

		String text = uri.toString();
		assertEquals(text, SwisUriParser.Parse(text).toString());
		// With no port in the URI, Parse supplies 17777.
		assertEquals(17777, SwisUriParser.Parse("swis://h/Orion/Orion.Nodes/NodeID=1").getPort());
	}

	@Test
	void malformedUriGivesParserError() {
		// A key with no =value and a scheme other than swis are both refused.
		assertThrows(ArgumentException.class, () -> SwisUriParser.Parse("swis://host:17777/Orion/Orion.Nodes/NodeID"));
		assertThrows(ArgumentException.class, () -> SwisUriParser.Parse("http://host/Orion/Orion.Nodes/NodeID=1"));
	}
}
