/*
 * Represents a GROUP BY clause: a read-only list of grouping expressions plus a HAVING condition
 * that the constructor never leaves null. The constructor rejects Aggregate-kind and Select-kind
 * expressions. isDefined reports whether any grouping expression is present. writeTo and
 * referencesEntity consult the expressions and HAVING only when that list is non-empty. Equality
 * compares HAVING and then the expressions in order.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentException;
import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IGroupByClause;
import com.telletix.data.swql.IHavingExpression;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupByClause extends SwqlExpression implements IGroupByClause {
    private final List<SwqlExpression> _expressions;
    private final HavingExpression _havingExpression;

    @Override
    public IHavingExpression getHaving() {
        return _havingExpression; 
    }

    public List<SwqlExpression> getExpressionList() {
        return _expressions; 
    }

    @Override
    public Iterable<? extends ISwqlExpression> getExpressions() { 
        return _expressions; 
    }

    @Override
    public boolean isDefined() {
        return _expressions != null && _expressions.size() > 0;
    }

    /**
     * No grouping expressions, so isDefined is false and writeTo writes nothing.
     */
    public GroupByClause() {
        this(new ArrayList<SwqlExpression>(), null);
    }

    public GroupByClause( Iterable<? extends SwqlExpression> expressions) {
        this(expressions, null);
    }

    /**
     * Any Aggregate or Select expression aborts construction with ArgumentException, so a
     * partially filtered clause is never built.
     */
    public GroupByClause( Iterable<? extends SwqlExpression> expressions, HavingExpression havingExpression) {
        super(ExpressionKind.GroupBy);

        List<SwqlExpression> lExpressions = new ArrayList<SwqlExpression>();
        for (SwqlExpression expression: expressions) {
            if (expression.getExpressionKind() == ExpressionKind.Aggregate || expression.getExpressionKind() == ExpressionKind.Select) {
                throw new ArgumentException("Cannot use an aggregate or a subquery in a GROUP BY clause"); 
            } else {
                lExpressions.add(expression);
            }
        }

        _expressions = Collections.unmodifiableList(lExpressions);
        // Substituting an empty HavingExpression for null lets equals, hashCode and
        // referencesEntity call it without null checks.
        _havingExpression = havingExpression != null ? havingExpression : new HavingExpression();
    }

    @Override
    boolean referencesEntity(String path) {
        if (this.isDefined()) {
            for (SwqlExpression expression: _expressions) {
                if (expression.referencesEntity(path)) return true;
            }

            if (_havingExpression.referencesEntity(path)) return true;
        }

        return super.referencesEntity(path);
    }

    @Override
    public void writeTo(Writer writer) throws IOException{
        if (_expressions.size() == 0) {
            return;
        }

        writer.write("GROUP BY");

        boolean append = false;

        for (SwqlExpression expr: _expressions) {
            if (append) {
                writer.write(",");
            }
            writer.write(" ");
            expr.writeTo(writer);
            append = true;
        }

        if (_havingExpression != null && _havingExpression.isDefined())
        {
            writer.write("\n");
            _havingExpression.writeTo(writer);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;

        GroupByClause expr = obj instanceof GroupByClause ? (GroupByClause) obj : null;
        if (expr == null) return false;

        // HAVING and the list size are checked first. The element loop then breaks at the first
        // unequal pair.
        boolean ret = super.equals(expr) && _havingExpression.equals(expr._havingExpression) && (_expressions.size() == expr._expressions.size());

        if (ret) {
            for (int i = 0; i < _expressions.size(); i++) {
                ret = ret && _expressions.get(i).equals(expr._expressions.get(i));
                if (!ret) {
                    break;
                }
            }
        }

        return ret;
    }

    @Override
    public int hashCode() {
        // Uses the same 397 multiply-and-XOR mix over the expression list and HAVING.
        int result = _expressions != null ? _expressions.hashCode() : 0;
        result = 397*result ^ (_havingExpression != null ? _havingExpression.hashCode() : 0);

        return result;
    }

    @Override
    public void accept(ISwqlExpressionVisitor visitor) {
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
