package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.IDataProvider;
import com.telletix.data.swql.ast.PropertyRef;
import com.telletix.data.swql.ast.SelectStatement;

/**
 * <p>Operator that sends a SELECT statement to a data provider for pass-through execution.
 * This is a leaf operator (it has no children).</p>
 */
public class PassThroughScanOp extends Op {
    /**
     * The SELECT statement that is sent to provider for pass-through.
     */
    private SelectStatement selectStatement;

    /**
     * The data provider engine that is involved in the pass-through query.
     */
    private IDataProvider provider;

    /**
     * The properties that are filled with result of the pass-through query for the user.
     */
    private PropertyRef[] referencedProperties;

    /**
     * <p>
     * Creates a new instance of PassThroughScanOp class.
     * </p>
     *
     * @param selectStatement      The SELECT statement that needs to be sent to data provider for pass-through.
     * @param provider             Data provider engine.
     * @param referencedProperties The properties that are filled with result of the pass-through query for the user.
     */
    PassThroughScanOp(SelectStatement selectStatement, IDataProvider provider, PropertyRef[] referencedProperties) {
        if (selectStatement == null) throw new ArgumentNullException("selectStatement");
        if (provider == null) throw new ArgumentNullException("provider");
        if (referencedProperties == null) throw new ArgumentNullException("referencedProperties");
        this.selectStatement = selectStatement;
        this.provider = provider;
        this.referencedProperties = referencedProperties;
    }

    /**
     * The SELECT statement that is sent to provider for pass-through.
     */
    public SelectStatement getSelectStatement() {
        return selectStatement;
    }

    /**
     * The data provider engine that is involved in the pass-through query.
     */
    public IDataProvider getProvider() {
        return provider;
    }

    /**
     * The properties that are filled with result of the pass-through query for the user.
     */
    public PropertyRef[] getReferencedProperties() {
        return referencedProperties;
    }

    /**
     * Accepts a visitor.
     * @param visitor the OpVisitor instance
     * @param node the node to be visited
     */
    @Override
    public void accept(OpVisitor visitor, Node node) {
        if (visitor == null) throw new ArgumentNullException("visitor");
        if (node == null) throw new ArgumentNullException("node");
        visitor.visit(this, node);
    }

    /**
     * Accepts a visitor.
     * @param visitor the OpVisitor implemented instance
     * @param node the node to be visited
     */
    @Override
    public <T> T accept(OpVisitorOfT<T> visitor, Node node) {
        if (visitor == null) throw new ArgumentNullException("visitor");
        if (node == null) throw new ArgumentNullException("node");
        return visitor.visit(this, node);
    }
}
