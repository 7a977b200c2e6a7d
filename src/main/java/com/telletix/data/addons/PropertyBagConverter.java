/*
 * Writes a PropertyBag into XStream's node tree as a run of entry nodes, each with a key node and
 * a value node tagged with its type or a nil flag. It reads that shape back into a new
 * PropertyBag, walking the nodes in the same order. Each value's text is turned back into an
 * object from its type tag, so only the types getValue recognises survive a round trip.
 */
package com.telletix.data.addons;

import com.telletix.data.util.DateTimeHelper;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.time.ZonedDateTime;
import java.util.Map;
import java.util.UUID;

public class PropertyBagConverter implements Converter {
    private static PropertyBagConverter instance = null;

    private PropertyBagConverter() {}

    /**
     * Lazily creates the one shared converter; synchronized so two concurrent first calls cannot
     * each create one.
     */
    public synchronized static PropertyBagConverter getInstance() {
        if (instance == null) {
            instance = new PropertyBagConverter();
        }
        return instance;
    }

    @Override
    public boolean canConvert(Class clazz) {
        // Accepts PropertyBag and its subclasses, but not other maps.
        return PropertyBag.class.isAssignableFrom(clazz);
    }

    @Override
    public void marshal(Object o, HierarchicalStreamWriter hsw,
            MarshallingContext marshallingContext) {

        Map map = (Map) o;
        Map.Entry entry;
        for (Object entry1 : map.entrySet()) {
            entry = (Map.Entry) entry1;
            hsw.startNode("entry");
            hsw.startNode("key");
            hsw.setValue(entry.getKey().toString());
            hsw.endNode();
            hsw.startNode("value");
            if (entry.getValue() != null) {
                // The check is for the exact class. A ZonedDateTime is tagged DateTime and written
                // in ISO offset form so that it parses back. Other values use their simple class
                // name and toString; for example, Integer 42 becomes type="Integer" with text 42.
                if(entry.getValue().getClass() == ZonedDateTime.class) {
                    hsw.addAttribute("type", "DateTime");
                    hsw.setValue(DateTimeHelper.toIsoOffsetFormat((ZonedDateTime) entry.getValue()));
                } else {
                    hsw.addAttribute("type", entry.getValue().getClass().getSimpleName());
                    hsw.setValue(entry.getValue().toString());
                }
            } else {
                // A null value carries only nil="true" and no type; reading checks this flag
                // before the type.
                hsw.addAttribute("nil", "true");
            }
            hsw.endNode();
            hsw.endNode();
        }
    }


    @Override
    public Object unmarshal(HierarchicalStreamReader hsr,
            UnmarshallingContext unmarshallingContext) {

        PropertyBag map = new PropertyBag();

        String currentNode;
        String nodeName = null;
        String typeValue = null;
        String value = null;
        boolean isNull = false;

        // Each pass consumes one entry: down into entry, into key and back up, into value and back
        // up, then up out of entry. That leaves the reader on the bag node for the next
        // hasMoreChildren check.
        while (hsr.hasMoreChildren()) {
            currentNode = hsr.getNodeName();
            // The reader must still be on the bag node here; any other element name, compared
            // ignoring case, throws.
            checkXmlNode("propertyBag", currentNode);
            hsr.moveDown();
            currentNode = hsr.getNodeName();


            checkXmlNode("entry", currentNode);
            hsr.moveDown();

            // Get the key.
            currentNode = hsr.getNodeName();
            checkXmlNode("key", currentNode);
            nodeName = hsr.getValue();

            // Go up one level back to the entry.
            hsr.moveUp();

            //Go down one level to get the value.
            hsr.moveDown();
            // There are type parsing errors that may be possible. However this maybe slightly ok.
            // So let errors occur.
            currentNode = hsr.getNodeName();
            checkXmlNode("value", currentNode);

            // A nil attribute with any value marks null, and it is checked before the type, so a
            // null with no type does not throw.
            isNull = hsr.getAttribute("nil") != null;

            // The type of the value node we know.
            typeValue = hsr.getAttribute("type");

            // The actual value in the case of a string or a number.
            value = hsr.getValue();
            // The bag ignores case in keys, so a later entry whose key differs only in case
            // replaces the earlier one.
            map.put(nodeName, getValue(typeValue, currentNode, value, isNull));

            // Go up one level to the entry
            hsr.moveUp();

            // Go up one more level to the property bag
            hsr.moveUp();

            // Check for more values
            currentNode = hsr.getNodeName();

            // While loop will resume

        }
        return map;
    }

    /**
     * Names are compared ignoring case; a mismatch aborts the whole read with a RuntimeException
     * naming both elements.
     */
    private static void checkXmlNode(String node, String currentNode) {
        if (node.equalsIgnoreCase(currentNode)) {
            return;
        }
        String msg = String.format("Expected element '%s' but got '%s'", node, currentNode);
        throw new RuntimeException(msg);

    }

    /**
     * Maps the type tag to a parser. Tags must match marshal's simple class names exactly, and
     * errors from the number, date and UUID parsers are passed on unchanged.
     */
    private Object getValue(String typeValue, String node, String value,
            boolean isNull) {

        Object result = null;
        if (isNull) {
            return null;
        }
        // If no value type is defined then we should throw an error.
        if (typeValue == null) {
            throw new RuntimeException(String.format("No type definition for the node  %s ", node));
        }

        if ("String".equals(typeValue) ) {
            // Missing or empty text becomes the empty string, so an empty String value reads back
            // as empty rather than null.
            result = (value != null && ! value.isEmpty()) ? new String(value) : "";
        } else if ("Integer".equals(typeValue) ) {
            result = value == null ? null : new Integer(value);
        } else if ("Long".equals(typeValue) ) {
            result = value == null ? null : new Long(value);
        } else if ("Double".equals(typeValue) ) {
            result = value == null ? null : new Double(value);
        } else if ("Boolean".equals(typeValue) ) {
            // new Boolean gives true only for text equal to true ignoring case; any other text
            // becomes false rather than failing.
            result = value == null ? null : new Boolean(value);
        } else if ("DateTime".equals(typeValue) || "ZonedDateTime".equals(typeValue)) {
            result = value == null ? null : DateTimeHelper.parse(value);
        } else if ("UUID".equals(typeValue) ) {
            result = value == null ? null : UUID.fromString(value);
        } else {
            // Any other tag marshal can write, such as Float or Short, ends here and throws.
            throw new RuntimeException(String.format("Un support class type %s ", typeValue));
        }
        return result;
    }
}
