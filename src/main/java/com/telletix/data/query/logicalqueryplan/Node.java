package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.ReadOnlyCollection;

import java.util.ArrayList;

/** 
 The <see cref="Node" /> class indicates a single logical query plan operator. It has a list of child nodes,
 a parent node and an operation.
*/
public class Node
{
    public Node(Op op)
    {
            ArgumentCheck.notNull(op, "op");
            this.op = op;
    }

    /** 
     Child nodes of this node, in order.
    */
    private ArrayList<Node> children = new ArrayList<Node>();

    /** 
     Add a child to this node
     
     <param name="child">Child node to add</param>
     */
    public void addChild(Node child)
    {
            children.add(child);
            child.setParent(this);
    }

    /** 
     Remove a child from this node
     
     <param name="child">Child node to remove</param>
     */
    public void removeChild(Node child)
    {
            children.remove(child);
            child.setParent(null);
    }

    /** 
     Inserts child into node's child collection at specified index
     
     <param name="index">Index to insert child</param>
     <param name="child">Child to be inserted into collection</param>
     */
    public void insertChild(int index, Node child)
    {
            children.add(index, child);
            child.setParent(this);
    }

    /** 
     Replaces the child at the specified index in node's child collection
     
     <param name="index">Index of the child to replace</param>
     <param name="child">Child to be placed in collection</param>
     */
    public void replaceChild(int index, Node child)
    {
            Node abandonedChild = children.get(index);
            abandonedChild.setParent(null);

            children.set(index, child);
            child.setParent(this);
    }

    /** 
     Removes child and replaces with a new node in the same position in this
     nodes child collection
     
     <param name="child">Child node to remove</param>
     <param name="replacement">New node to add to this node</param>
     */
    public void replaceChild(Node child, Node replacement)
    {
            replaceChild(children.indexOf(child), replacement);
    }

    /** 
     Add a collection of children to this node
     
     <param name="children">Children to add to this node</param>
     */
    public void addChildren(Iterable<Node> children)
    {
            for (Node child : children)
            {
                    this.addChild(child);
            }
    }

    /** 
     Utility method for clearing the collection of children in the node,
     this ensures that all child nodes are correctly detached from the original
     parent
     */
    public void clearChildren()
    {
            for (Node node : children)
            {
                    node.setParent(null);
            }

            children.clear();
    }

    /** 
     List of children contained by this logical query plan operator (order of children is significant)
     */
    public ReadOnlyCollection<Node> getChildren()
    {
        return new ReadOnlyCollection<Node>(children);
    }

    /** 
     Parent node for this node.
     */
    private Node parent;
    public Node getParent()
    {
            return this.parent;
    }
    public void setParent(Node value)
    {
            this.parent = value;
    }

    private Op op;
    public Op getOp()
    {
            return this.op;
    }
    public void setOp(Op value)
    {
            this.op = value;
    }
}
