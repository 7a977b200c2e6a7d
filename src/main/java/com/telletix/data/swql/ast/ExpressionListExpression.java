/*
 * Holds a fixed sequence of child expressions as a single expression of kind List. writeTo renders
 * the children comma-separated, each through its own writeTo. Both accept overloads hand the list
 * itself to the visitor, and the visitor decides whether to walk the children.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IExpressionListExpression;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.util.IterableUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ExpressionListExpression extends SwqlExpression implements IExpressionListExpression {
    private final List<SwqlExpression> _expressions;
    public List<SwqlExpression> getExpressionsList() {
        return _expressions;
    }
    
    @Override
    public Iterable<? extends ISwqlExpression> getExpressions() { 
        return _expressions;
    }

    public ExpressionListExpression(SwqlExpression[] expressionList) {
        // Arrays.asList throws NullPointerException for a null array.
        this(Arrays.asList(expressionList));
    }

    public ExpressionListExpression(Iterable<SwqlExpression> expressionList) {
        super(ExpressionKind.List);
        // The unmodifiable wrapper means callers of either getter cannot add or remove items.
        _expressions = Collections.unmodifiableList(IterableUtils.toList(expressionList));
    }

    @Override
    public void writeTo(Writer writer) throws IOException {
        // The flag puts the separator before every element but the first: a, b, c is written as
        // "a, b, c", and an empty list writes nothing.
        boolean append = false;
        for (SwqlExpression expression: _expressions) {
            if (append) {
                writer.write(", ");
            }
            expression.writeTo(writer);
            append = true;
        }
    }

    @Override
    public void accept(ISwqlExpressionVisitor visitor) {
        if (visitor == null) {
            throw new  ArgumentNullException("visitor");
        }

        // Double dispatch: the call resolves to the visitor's overload for this list type.
        visitor.visit(this);
    }

    @Override
    public <T> T accept(ISwqlExpressionVisitorOfT<T> visitor) {
        if (visitor == null) {
            throw new  ArgumentNullException("visitor");
        }

        return visitor.visit(this);
    } 
}
