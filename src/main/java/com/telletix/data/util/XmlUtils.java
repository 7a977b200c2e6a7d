package com.telletix.data.util;

import org.w3c.dom.Element;

/**
 * Helpers for reading dom elements.
 */
public abstract class XmlUtils {

    private XmlUtils() {
    }

    /**
     * Gets the direct child elements of an element that have the specified name.
     *
     * @param element the parent element
     * @param name the tag name of the child elements to return
     * @return the direct child elements with that name, in document order
     */
    public static Enumerable<Element> getElements(Element element, final String name) {
        return XElementUtils.getElements(element)
                .where(
                        new Predicate<Element>() {
                            @Override public boolean evaluate(Element item) {return item.getTagName().equals(name);}
                        }
                );
    }

    /**
     * Gets the text content of an element and its descendants.
     *
     * @param element the element
     * @return the text content of the element
     */
    public static String getTextContent(Element element) {
        return element.getTextContent();
    }
}
