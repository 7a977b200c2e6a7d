/*
 * Returns the direct child elements of a DOM element. A small adapter makes the child NodeList
 * iterable, and each node is kept only when its type is ELEMENT_NODE. The result is then cast to a
 * sequence of Element.
 */
package com.telletix.data.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Extensions for dom elements
 */
public abstract class XElementUtils {

    /**
     * The constructor is private and the class abstract, so only its static methods are used.
     */
    private XElementUtils() {
    }

    public static Enumerable<Element> getElements(Element element){
        // An element with no child nodes gives an empty sequence.
        if(element.hasChildNodes()) {
            NodeListAdapter children = new NodeListAdapter(element.getChildNodes());
            return Enumerable.fromIterable(children)
                    .where(
                            new Predicate<Node>() {
                                // Text, comment and other non-element children fail this test, so
                                // every node left is an Element before the cast.
                                @Override public boolean evaluate(Node item) {return item.getNodeType() == Node.ELEMENT_NODE;}
                            }
                    )
                    .cast();
        }
        return Enumerable.empty();
    }

    private final static class NodeListAdapter implements Iterable<Node>{
        private final NodeList nodes;

        private NodeListAdapter(NodeList nodes) {
            this.nodes = nodes;
        }

        @Override public Iterator<Node> iterator() {
            return new Iterator<Node>() {

                // Index of the next node. getLength is read on every call, so the list's current
                // length is checked at each step.
                int i=0;
                @Override public boolean hasNext() {return i < nodes.getLength();}

                @Override public Node next() {
                    if(i >= nodes.getLength()) throw new NoSuchElementException();
                    return nodes.item(i++);
                }

                @Override public void remove() {throw new UnsupportedOperationException();}
            };
        }
    }
}
