/*
 * Abstract base for expression nodes that wrap another expression under an optional alias, where
 * each subclass supplies the ExpressionKind. A null alias is stored as the empty string, so
 * getAliasDefined means a non-empty alias was given. writeTo renders the inner expression, putting
 * a Select inner expression inside line-broken parentheses, and then appends " AS alias".
 * Entity-reference checks go to the inner expression, and both accept overloads pass this node to
 * the visitor.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IAliasedExpression;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.util.TypeInformation;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang.StringUtils;

/** SwqlExpresion that has an alias
 *
 */
public abstract class AliasedExpression extends SwqlExpression implements IAliasedExpression {

    /***
     * Specifies the alias of this expression.
     */
    public String getAlias() { return _alias; }

    /**
     * Never null after construction. The empty string means no alias.
     */
    private final String _alias;


    /***
     * True if alias has been defined.
     */
    public boolean getAliasDefined() { return StringUtils.isNotEmpty(_alias); }

    /**
     * Returns the same object as getExpressionFull, typed as the public interface rather than the
     * concrete SwqlExpression.
     */
    public ISwqlExpression getExpression() {
        return _expression;
    }

    public SwqlExpression getExpressionFull() {
        return _expression;
    }

    private final SwqlExpression _expression;

    /***
     * Basic constructor
     */
    protected AliasedExpression(SwqlExpression expression, String alias, ExpressionKind expressionType) {
        this(expression, alias, expressionType, null, null);
    }

    protected AliasedExpression(SwqlExpression expression, String alias, ExpressionKind expressionType, TypeInformation type) {
        this(expression, alias, expressionType, type, null);
    }

    /**
     * The processing state goes to the base constructor along with the kind and type. The two
     * shorter constructors pass null for whatever they omit.
     */
    protected AliasedExpression(SwqlExpression expression, String alias, ExpressionKind expressionType, TypeInformation type, ProcessingState state) {
        super(expressionType, type, state);

        this._expression = expression;
        // Normalizing null to "" lets getAliasDefined and writeTo test only for emptiness.
        this._alias = alias != null ? alias : "";
    }


    /***
     * Writes formatted expression output as source code to the provided writer.
     *
     * @param writer the Writer used to write output.
     */
    @Override
    public void writeTo(Writer writer) throws IOException {
        // Only a Select inner expression is wrapped. For example, a subquery aliased blah renders
        // as "\n(", the subquery text, "\n)" and then " AS blah".
        boolean wrap = _expression.getExpressionKind() == ExpressionKind.Select;
        if (wrap) {
            writer.write("\n(");
        }
        // SELECT (SELECT * FROM foo WHERE bar > blah) AS blah FROM other
        this._expression.writeTo(writer);

        if (wrap) {
            writer.write("\n)");
        }

        // With an empty alias, no AS clause is written.
        if (getAliasDefined())
            writer.write(" AS " + this._alias);
    }

    /*
     * (non-Javadoc)
     * @see com.telletix.data.swql.ast.SwqlExpression#referencesEntity(java.lang.String)
     */
    @Override
    boolean referencesEntity(String path) {
        return this._expression.referencesEntity(path);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
             {
            return false;
        }

        AliasedExpression expr = obj instanceof AliasedExpression ? (AliasedExpression) obj : null;
        if (expr == null)
             {
            return false;
        }

        // StringUtils.equals compares the aliases without failing on null, and the inner
        // expressions must also be equal.
        return super.equals(expr) && StringUtils.equals(this._alias, expr._alias)
              && this._expression.equals(expr._expression);
    }

    @Override
    public int hashCode() {
        // Multiplies the inner expression's hash by 397 and XORs it with the alias hash. An empty
        // alias adds 0, since "".hashCode() is 0.
        return (_expression != null ? _expression.hashCode() : 0) * 397 ^ (_alias != null ? _alias.hashCode() : 0);
    }

    @Override
    public void accept(ISwqlExpressionVisitor visitor) {
        // A null visitor is rejected before dispatch.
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
