/*
 * Represents one UNION branch that attaches a further SELECT statement to a query. The distinct
 * flag picks the operator: false, the default of the one-argument constructor, renders UNION ALL,
 * and true renders plain UNION. writeTo prints the keyword and then the nested statement, wrapped
 * in parentheses on lines of their own. Two clauses are equal only with base equality, the same
 * flag and equal nested statements.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.ISelectStatement;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.swql.IUnionClause;

import java.io.IOException;
import java.io.Writer;

public class UnionClause extends SwqlExpression implements IUnionClause {

    private final SelectStatement _select;
    private final boolean _distinct;

    public ISelectStatement getSelect() { return _select; }

    public SelectStatement  getSelectFull() { return _select; }

    @Override
    public boolean isDistinct() { return _distinct; }

    public UnionClause(SelectStatement select, boolean distinct) {
        super(ExpressionKind.Union);
        _select = select;
        _distinct = distinct;
    }

    public UnionClause(SelectStatement select) {
        this(select, false);
    }

    @Override
    public void writeTo(Writer writer) throws IOException {
        writer.write("UNION");
        // ALL is added only when duplicates are kept, so distinct=true gives just UNION and
        // distinct=false gives UNION ALL.
        if (!isDistinct()) writer.write(" ALL");
        writer.write("\n(\n");
        _select.writeTo(writer);
        writer.write("\n)");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;

        UnionClause expr = (obj instanceof UnionClause) ? (UnionClause)obj : null;

        if (expr == null) return false;

        return super.equals(expr) && _distinct == expr._distinct && _select.equals(expr._select);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        result = prime * result + (_distinct ? 1231 : 1237);
        // A null statement adds 0 here instead of failing.
        result = prime * result + ((_select == null) ? 0 : _select.hashCode());
        return result;
    }

    public void accept(ISwqlExpressionVisitor visitor) {
        if(visitor == null) {
            throw new ArgumentNullException("visitor");
        }
        visitor.visit(this);
   }

   public <T> T accept(ISwqlExpressionVisitorOfT<T> visitor) {
       if(visitor == null) {
           throw new ArgumentNullException("visitor");
       }
       return visitor.visit(this);
   }
}
