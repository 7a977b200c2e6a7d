/*
 * Models a SELECT clause as an immutable node holding a fixed column list, a DISTINCT flag and an
 * optional TOP expression. Callers read the columns, look one up by alias ignoring case, or get a
 * new clause with one more column through addColumn. Aggregate columns are found on the first
 * query and cached by position. writeTo renders the clause as text, and equals and hashCode
 * compare the flag, the top expression and the columns in order.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IColumnExpression;
import com.telletix.data.swql.ISelectClause;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.swql.ITopExpression;
import com.telletix.data.util.IterableUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SelectClause extends SwqlExpression implements ISelectClause {

    private final List<ColumnExpression> _items;
    private final boolean _distinct;
    private final TopExpression _topExpression;
    /**
     * Null means the column scan has not run yet; it and _aggregates are both set on the first
     * isAggregateDefined call.
     */
    private Boolean _aggregateDefined;
    private Map<Integer, AggregateExpression> _aggregates;

    @Override
    public ITopExpression getTop() {
        return _topExpression;
    }

    public TopExpression getTopFull() {
        return _topExpression;
    }

    @Override
    public boolean isTopDefined() {
        return _topExpression != null;
    }

    public boolean isAggregateDefined() {
        // The scan runs once, and the cache stays valid because _items cannot change. For example,
        // columns [name, COUNT(x), MAX(y)] give the map {1→COUNT(x), 2→MAX(y)} and true.
        if (_aggregateDefined == null) {
            _aggregates = new HashMap<Integer, AggregateExpression>();
            _aggregateDefined = false;
            for (int i = 0; i < _items.size(); i++) {
                ColumnExpression column = _items.get(i);

                if (column.getExpression().getExpressionKind() == ExpressionKind.Aggregate) {
                    AggregateExpression expr = (AggregateExpression) column.getExpression();
                    _aggregates.put(i, expr);
                    _aggregateDefined = true;
                }
            }
        }

        return _aggregateDefined;
    }

    /**
     * Keys are column positions in _items. Returns null rather than an empty map when no column is
     * an aggregate, so callers must check for null.
     */
    Map<Integer, AggregateExpression> getAggregates() {
        if (isAggregateDefined()) {
            return _aggregates;
        } else {
            return null;
        }
    }

    @Override
    public boolean isDistinct() {
        return _distinct;
    }

    public List<ColumnExpression> getColumnsList() {
        return _items;
    }

    @Override
    public Iterable<? extends IColumnExpression> getColumns() {
        return _items;
    }

    /**
     * Creates a clause with no TOP, no DISTINCT and no columns.
     */
    public SelectClause() {
        this(null, false, new ArrayList<ColumnExpression>());
    }

    public SelectClause(final Iterable<ColumnExpression> columns) {
        this(false, columns);
    }

    public SelectClause(final boolean distinct, final Iterable<ColumnExpression> columns) {
        this(null, distinct, columns);
    }

    public SelectClause(final TopExpression top, final boolean distinct, final Iterable<ColumnExpression> columns) {
        super(ExpressionKind.SelectClause);
        _distinct = distinct;
        _topExpression = top;

        // The list is wrapped as unmodifiable, so callers of getColumnsList cannot change it and
        // the cached aggregate positions stay correct.
        _items = Collections.unmodifiableList(IterableUtils.toList(columns));
    }

    @Override
    public int indexOf(final String name) {
        // Returns the position of the first column whose alias matches ignoring case, or -1.
        // StringUtils.equalsIgnoreCase treats two nulls as equal, so a null name matches the first
        // column with a null alias.
        int index = 0;

        for (ColumnExpression column : _items) {
            if (StringUtils.equalsIgnoreCase(column.getAlias(), name)) {
                return index;
            }
            ++index;
        }

        return -1;
    }

    @Override
    public IColumnExpression getItemWithAlias(final String name) {
        return getColumnWithAlias(name);
    }

    ColumnExpression getColumnWithAlias(final String name) {
        ColumnExpression item = null;

        if (_items == null) {
            return null;
        }

        int index = indexOf(name);

        if (index >= 0) {
            item = _items.get(index);
        }

        return item;
    }

    public SelectClause addColumn(final ColumnExpression item) {
        // Returns a new clause with the same TOP and DISTINCT and the item added at the end. This
        // clause is unchanged.
        return new SelectClause(_topExpression, _distinct, IterableUtils.concat(getColumnsList(), Arrays.asList(item)));
    }

    @Override
    public void writeTo(Writer writer) throws IOException {
        // Output looks like "SELECT DISTINCT <top> a, b": a space comes before the first column
        // and ", " before each later one. With no columns, only the keyword and options are
        // written.
        writer.write("SELECT");

        if (_distinct) {
            writer.write(" DISTINCT");
        }

        if (isTopDefined()) {
            writer.write(" ");
            _topExpression.writeTo(writer);
        }

        boolean append = false;
        for (ColumnExpression item : _items) {
            if (append) {
                writer.write(", ");
            } else {
                writer.write(" ");
            }

            item.writeTo(writer);
            append = true;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        final SelectClause expr = obj instanceof SelectClause ? (SelectClause) obj : null;

        if (expr == null) {
            return false;
        }

        // TOP expressions match when both are null, or both are non-null and equal. Columns are
        // then compared pair by pair in order, so the same columns in a different order are not
        // equal.
        boolean ret = super.equals(expr) && _distinct == expr._distinct
                && (_topExpression != null ? expr._topExpression != null && _topExpression.equals(expr._topExpression) : expr._topExpression == null)
                && _items.size() == expr._items.size();

        if (ret) {
            for (int i = 0; i < _items.size(); i++) {
                ret = ret && _items.get(i).equals(expr._items.get(i));
                if (!ret) {
                    return ret;
                }
            }

            return ret;
        }

        return ret;
    }

    @Override
    public int hashCode() {
        int result = (_items != null ? _items.hashCode() : 0);
        // The flag adds 443 or 449, so clauses that differ only in DISTINCT usually hash
        // differently.
        result = result * 397 ^ (_distinct ? 443 : 449);
        result = result * 397 ^ (_topExpression != null ? _topExpression.hashCode() : 0);
        return result;
    }

    @Override
    public void accept(ISwqlExpressionVisitor visitor) {
        // Both accept overloads throw ArgumentNullException for a null visitor before dispatching.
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
