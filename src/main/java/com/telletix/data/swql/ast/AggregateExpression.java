/*
 * Models an aggregate function call in a SWQL expression tree: a function name applied to one
 * argument expression, optionally marked DISTINCT, with the kind fixed to Aggregate. writeTo
 * renders the call as text, referencesEntity defers to the argument, and both accept overloads
 * hand this node to the visitor. Equality and hashing combine the base state with the name, the
 * DISTINCT flag and the argument.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IAggregateExpression;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.util.TypeInformation;

import java.io.IOException;
import java.io.Writer;

public class AggregateExpression extends SwqlExpression implements IAggregateExpression {

    public boolean isDistinct() {
        return _isDistinct;
    }

    private final boolean _isDistinct;

    public SwqlExpression getArgumentsExpression() {
        return _expression;
    }

    private final SwqlExpression _expression;

    public ISwqlExpression getArguments() {
        return _expression;
    }

    public String getFunctionName() {
        return _name;
    }

    private final String _name;

    /**
     * Shorthand for a non-DISTINCT aggregate with no type information.
     */
    public AggregateExpression(String name, SwqlExpression expression) {
        this(name, expression, false, null);
    }

    public AggregateExpression(String name, SwqlExpression expression, boolean distinct) {
        this(name, expression, distinct, null);
    }

    /**
     * The kind is always Aggregate. The type may be null, and name and expression are stored
     * exactly as given.
     */
    public AggregateExpression(String name, SwqlExpression expression, boolean distinct, TypeInformation type) {
        super(ExpressionKind.Aggregate, type);
        this._name = name;
        this._expression = expression;
        this._isDistinct = distinct;
    }

    @Override
    public void writeTo(Writer writer) throws IOException {
        // format should be  funcName([ DISTINCT ] ast|*)
        writer.write(getFunctionName());
        writer.write("(");
        // For a DISTINCT call named COUNT, the output is "COUNT( DISTINCT " followed by the
        // argument's text and ")".
        if (_isDistinct) {
            writer.write(" DISTINCT ");
        }
        // The argument is rendered through its toString result rather than through writeTo on this
        // writer.
        writer.write(_expression.toString());
        writer.write(")");
    }

    @Override
    boolean referencesEntity(String path) {
        // An aggregate references an entity exactly when its argument does.
        return this._expression.referencesEntity(path);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        AggregateExpression expr = obj instanceof AggregateExpression ? (AggregateExpression) obj : null;
        if (expr == null) {
            return false;
        }

        // Two aggregates are equal only when the base state, the DISTINCT flag, the function name
        // and the argument all match.
        return super.equals(expr) && this._isDistinct == expr._isDistinct && this._name.equals(expr._name)
            && this._expression.equals(expr._expression);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each step multiplies by 397 and then XORs the next field. Because DISTINCT adds 443 and
        // non-DISTINCT adds 449, two calls that differ only in DISTINCT get different hashes.
        result = result * 397 ^ (_isDistinct ? 443 : 449);
        result = result * 397 ^ (_name != null ? _name.hashCode() : 0);
        result = result * 397 ^ (_expression != null ? _expression.hashCode() : 0);
        return result;
    }

    @Override
    public void accept(ISwqlExpressionVisitor visitor) {
        // A null visitor fails at once with ArgumentNullException before any dispatch.
        if (visitor == null) {
            throw new ArgumentNullException("visitor");
        }
        visitor.visit(this);
    }

    @Override
    public <T> T accept(ISwqlExpressionVisitorOfT<T> visitor) {
        if (visitor == null) {
            throw new ArgumentNullException("visitor");
        }
        return visitor.visit(this);
    }

}
