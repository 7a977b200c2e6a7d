/*
 * Checks XmlPath parsing and printing: '/' separates segments, a leading '#' gives a navigation
 * property segment, '@' a property segment, and bracketed Key=Value pairs set attributes such as
 * EntityType and PropertyType.
 */
package com.telletix.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class XmlPathTest {

	@Test
	void parsedPathWritesBackToAnEqualPath() {
		XmlPath path = XmlPath.parse(
				"Node[EntityType=Orion.Nodes]/#Interfaces/Interface[EntityType=Orion.Interfaces,IsDynamic=true]/@Caption[PropertyType=System.String]");
		assertEquals(4, path.getSegments().size());
		assertEquals(XmlPathSegmentType.Entity, path.getSegments().get(0).getElementType());
		assertEquals(XmlPathSegmentType.NavigationProperty, path.getSegments().get(1).getElementType());
		assertEquals("Orion.Interfaces", ((XmlPathEntity) path.getSegments().get(2)).getEntityType());
		assertEquals("System.String", ((XmlPathProperty) path.getSegments().get(3)).getPropertyType());
		// The printed form must parse back to a path equal to the first one.
		assertEquals(path, XmlPath.parse(path.toString()));
	}

	@Test
	void segmentAfterPropertyIsRefused() {
		// A segment after a property is refused.
		assertThrows(InvalidOperationException.class,
				() -> XmlPath.parse("Node[EntityType=Orion.Nodes]/@Caption/#Interfaces"));
		// Refused too, though the property is last; unlike the valid path, the entity here has no
		// [EntityType=...] attribute.
		assertThrows(InvalidOperationException.class, () -> XmlPath.parse("Node/@Caption"));
	}
}
