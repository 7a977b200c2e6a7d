/*
 * Represents one selected column: it wraps an inner SwqlExpression with an alias, an optional
 * PropertyRef and an optional XmlPath, and fixes the expression kind to Column. Most constructors
 * funnel into the six-argument one, which rejects a PropertyRef when the inner expression is an
 * entity, because that reference is then read from the EntityExpression. The copy constructors
 * rebuild a column with a new type, PropertyRef or inner expression. When no alias was defined,
 * getAlias derives a name from the inner expression. Visitors reach the column through the two
 * accept methods.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.InvalidOperationException;
import com.telletix.data.XmlPath;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IColumnExpression;
import com.telletix.data.swql.IPropertyReference;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.util.TypeInformation;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class ColumnExpression extends AliasedExpression implements IColumnExpression {

    /**
     * Exposes getPropertyReference through the interface type, so both accessors follow the same
     * entity rule.
     */
    public IPropertyReference getPropertyRef() {
        return getPropertyReference();
    }

    /**
     * For an Entity inner expression the reference always comes from that EntityExpression, which
     * is why the constructor refuses a separate PropertyRef in that case; for any other kind the
     * stored field is returned, which may be null.
     */
    public PropertyRef getPropertyReference() {
        if (getExpression().getExpressionKind() == ExpressionKind.Entity) {
            return ((EntityExpression) getExpression()).getPropertyRef();
        }
        return this.propertyRef;
    }

    /**
     * Optional XML path of the column; it is null unless a constructor supplies it, and the copy
     * constructor that swaps the PropertyRef clears it.
     */
    private final XmlPath xmlPath;
    private final PropertyRef propertyRef;





    /**
     * The convenience overloads below all delegate to the six-argument constructor, passing null
     * for absent parts and an empty string as the alias where none is given.
     */
    public ColumnExpression(SwqlExpression expression) {
        this(expression, "", null, null, null, null);
    }

    public ColumnExpression(SwqlExpression expression, String alias) {
        this(expression, alias, null, null, null, null);
    }

    public ColumnExpression(SwqlExpression expression, String alias, PropertyRef propertyRef) {
        this(expression, alias, propertyRef, null, null, null);
    }

    public ColumnExpression(SwqlExpression expression, String alias, PropertyRef propertyRef, XmlPath xmlPath)
    {
        this(expression, alias, propertyRef, xmlPath, null, null);
    }

    public ColumnExpression(SwqlExpression expression, String alias, PropertyRef propertyRef, XmlPath xmlPath, ProcessingState state)
    {
        this(expression, alias, propertyRef, xmlPath, null, state);
    }

    public ColumnExpression(SwqlExpression expression, String alias, PropertyRef propertyRef, XmlPath xmlPath, TypeInformation type)
    {
        this(expression, alias, propertyRef, xmlPath, type, null);
    }

    public ColumnExpression(SwqlExpression expression, TypeInformation type)
    {
        this(expression, "", null, null, type, null);
    }


    public ColumnExpression(SwqlExpression expression, String alias, TypeInformation type)
    {
        this(expression, alias, null, null, type, null);
    }

    public ColumnExpression(SwqlExpression expression, String alias, PropertyRef propertyRef, TypeInformation type) {
        this(expression, alias, propertyRef, null, type, null);
    }
    /**
     * The base constructor records the expression, alias, Column kind, result type and processing
     * state before the check below, which reads the inner expression's kind through getExpression.
     */
    public ColumnExpression(SwqlExpression expression, String alias, PropertyRef propertyRef, XmlPath xmlPath, TypeInformation type, ProcessingState state)
    {
        super(expression, alias, ExpressionKind.Column, type, state);
        if (propertyRef != null && getExpression().getExpressionKind() == ExpressionKind.Entity) {
            // A column targeting an EntityExpression takes its PropertyRef from that expression,
            // so both must not be specified.
            throw new InvalidOperationException("Cannot set a PropertyRef a column targeting an EntityExpression");
        }

        this.propertyRef = propertyRef;
        this.xmlPath = xmlPath;
    }
    public ColumnExpression(SwqlExpression expression, String alias, XmlPath xmlPath, ProcessingState processingState) {
        this(expression, alias, null, xmlPath, null, processingState);
    }
    public ColumnExpression(SwqlExpression expression, String alias, XmlPath xmlPath, TypeInformation type) {
        this(expression, alias, null, xmlPath, type, null);
    }
    public ColumnExpression(SwqlExpression expression, String alias, XmlPath xmlPath, TypeInformation type, ProcessingState processingState) {
        this(expression, alias, null, xmlPath, type, processingState);
    }

    /**
     * The copy constructors pass the source alias only when it was explicitly defined and null
     * otherwise, so getAlias keeps deriving a name from the expression; the processing state is
     * carried over from the source column.
     */
    public ColumnExpression(ColumnExpression column, TypeInformation type) {
        super((SwqlExpression) column.getExpression(), (column.getAliasDefined() ? column.getAlias() : null), ExpressionKind.Column,  type, column.getProcessingState());
        this.propertyRef = column.propertyRef;
        this.xmlPath = column.xmlPath;
    }

    /**
     * Replaces the PropertyRef and clears the XmlPath, keeping the expression, result type and
     * state.
     */
    public ColumnExpression(ColumnExpression column, PropertyRef propertyRef) {
        super((SwqlExpression)column.getExpression(), (column.getAliasDefined() ? column.getAlias() : null), ExpressionKind.Column,  column.getResultType(), column.getProcessingState());
        this.propertyRef = propertyRef;
        this.xmlPath = null;
    }
    /**
     * Wraps a different expression but keeps the source's result type, PropertyRef and XmlPath; if
     * no alias was defined, the derived alias follows the new expression.
     */
    public ColumnExpression(ColumnExpression column, SwqlExpression expression) {
        super(expression, (column.getAliasDefined() ? column.getAlias() : null), ExpressionKind.Column,  column.getResultType(), column.getProcessingState());
        this.propertyRef = column.propertyRef;
        this.xmlPath = column.xmlPath;
    }

    /**
     * Without a defined alias the name comes from the inner expression: a constant's literal text,
     * a member or navigation-derived name for an entity, or an empty string for every other kind.
     */
    public String getAlias() {
        if (getAliasDefined()) return super.getAlias();

        if (getExpression().getExpressionKind() == ExpressionKind.Constant) {
            return((ConstantExpression)getExpression()).getValue();
        }
        if (getExpression().getExpressionKind() == ExpressionKind.Entity) {
            // derive the alias from the entity expression
            EntityExpression entityExpression = (EntityExpression) getExpression();
            if (entityExpression.getNavigationPropertyRef() != null) {
                // With a navigation reference the full name is split on dots and only the middle
                // parts are concatenated, for example 'A.B.C.D' yields 'BC', while a two-part name
                // such as 'A.B' yields an empty string.
                String[] parts = StringUtils.split(entityExpression.getFullName(), '.');
                String alias = StringUtils.join(ArrayUtils.subarray(parts, 1, parts.length - 1), ""); // drop the first and last parts and join the rest
                return alias;
            }
            return entityExpression.getMember();
        }

        return "";
    }

    public XmlPath getXmlPath() { return xmlPath; }

    @Override
    public void accept(ISwqlExpressionVisitor visitor) {
        if (visitor == null)
            throw new ArgumentNullException("visitor");
        visitor.visit(this);
    }

    @Override
    public <T> T accept(ISwqlExpressionVisitorOfT<T> visitor) {
        if (visitor == null)
            throw new ArgumentNullException("visitor");
        return visitor.visit(this);
    }
}
