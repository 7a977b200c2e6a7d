/*
 * Checks that PropertyBagConverter writes a PropertyBag to XML and reads it back with its keys and
 * typed values, including null, and refuses a value with no type definition.
 */
package com.telletix.data.addons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.thoughtworks.xstream.XStream;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class PropertyBagConverterTest {

	/**
	 * A new XStream each time: annotations are read from PropertyBag, the type is allowed for
	 * reading, and the converter is registered.
	 */
	private static XStream xstream() {
		XStream xstream = new XStream();
		xstream.processAnnotations(PropertyBag.class);
		xstream.allowTypes(new Class[] { PropertyBag.class });
		xstream.registerConverter(PropertyBagConverter.getInstance());
		return xstream;
	}

	@Test
	void bagRoundTripsThroughXml() {
		ZonedDateTime when = ZonedDateTime.of(2024, 3, 5, 10, 20, 30, 0, ZoneOffset.ofHours(2));
		PropertyBag bag = new PropertyBag();
		bag.put("Caption", "router");
		bag.put("Status", 1);
		// Larger than an int, so the value must come back as a Long.
		bag.put("Bytes", 5000000000L);
		bag.put("Load", 0.5);
		bag.put("Up", true);
		bag.put("Id", UUID.fromString("123e4567-e89b-12d3-a456-426614174000"));
		bag.put("When", when);
		// A null value must survive, with its key still present.
		bag.put("Nothing", null);

		String xml = xstream().toXML(bag);
		PropertyBag read = (PropertyBag) xstream().fromXML(xml);

		assertEquals(bag.keySet(), read.keySet());
		for (String key : bag.keySet()) {
			// Times are compared by instant below, since the offset read back may differ.
			if (!key.equals("When")) {
				assertEquals(bag.get(key), read.get(key), key);
			}
		}
		assertEquals(when.toInstant(), ((ZonedDateTime) read.get("When")).toInstant());
	}

	@Test
	void valueWithoutTypeIsRefused() {
		// The value element has no type information, which the converter must refuse.
		String xml = "<propertyBag><entry><key>A</key><value>1</value></entry></propertyBag>";
		RuntimeException ex = assertThrows(RuntimeException.class, () -> xstream().fromXML(xml));
		// The reason may be in the exception or in its cause, so both messages are searched.
		String message = String.valueOf(ex.getMessage()) + (ex.getCause() == null ? "" : ex.getCause().getMessage());
		assertEquals(true, message.contains("No type definition"), message);
	}
}
