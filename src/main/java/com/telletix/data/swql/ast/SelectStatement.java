/*
 * Holds the clauses of one select query in final fields and renders them back to query text. All
 * the constructors funnel into the ten-argument one, which rejects a missing select or from
 * clause. It replaces missing where, group by and order by clauses with empty instances, and
 * missing union or with lists with empty unmodifiable lists. Only the return clause and tag may
 * stay null. AddUnion and the copy constructor build new statements rather than changing this one,
 * and writeTo, equals and hashCode walk the same set of clauses.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IFromClause;
import com.telletix.data.swql.IGroupByClause;
import com.telletix.data.swql.IOrderByClause;
import com.telletix.data.swql.IReturnClause;
import com.telletix.data.swql.ISelectClause;
import com.telletix.data.swql.ISelectStatement;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.swql.IUnionClause;
import com.telletix.data.swql.IWhereClause;
import com.telletix.data.swql.IWithClause;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.TypeInformation;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class SelectStatement extends SwqlExpression implements ISelectStatement {

    @Override
    public ISelectClause getSelectClause() {
        return _selectClause;
    }

    /**
     * Returns the same object as getSelectClause, typed as the concrete class so callers can use
     * members the interface lacks; the other Full getters follow this pattern.
     */
    public SelectClause getSelectClauseFull() {
        return _selectClause;
    }
    @Override
    public IFromClause getFromClause() {
        return _fromClause;
    }

    public FromClause getFromClauseFull() {
        return _fromClause;
    }
    @Override
    public IWhereClause getWhereClause() {
        return _whereClause;
    }

    public WhereClause getWhereClauseFull() {
        return _whereClause;
    }
    @Override
    public IOrderByClause getOrderBy() {
        return _orderByClause;
    }
    public OrderByClause getOrderByFull() {
        return _orderByClause;
    }
    @Override
    public IGroupByClause getGroupBy() {
        return _groupByClause;
    }
    public GroupByClause getGroupByFull() {
        return _groupByClause;
    }
    @Override
    public IReturnClause getReturn() {
        return _returnClause;
    }
    public ReturnClause getReturnFull() {
        return _returnClause;
    }

    /**
     * The list is the unmodifiable copy built in the constructor, so adding to it throws; use
     * AddUnion to get a statement with one more union.
     */
    public List<UnionClause> getUnionList() {
        return _unions;
    }

    @Override
    public Iterable<? extends IUnionClause> getUnions() {
        return _unions;
    }

    public List<WithClause> getWithList() {
        return _withs;
    }

    @Override
    public Iterable<? extends IWithClause> getWiths() {
        return _withs;
    }

    @Override
    public String getTag() {
        return _tag;
    }

    /**
     * Empty select and from instances are passed so the required-argument checks in the main
     * constructor pass.
     */
    public SelectStatement() {
        this(new SelectClause(), new FromClause());
    }

    public SelectStatement(SelectClause select, FromClause from) {
        // The trailing nulls are turned into empty clauses and lists by the main constructor,
        // except the return clause, tag and result type, which stay null.
        this(select, from, null, null, null, null,
             null, null, null, null);
    }

    public SelectStatement(SelectClause select, FromClause from, WhereClause where) {
        this(select, from, where, null, null, null,
             null, null, null, null);
    }

    public SelectStatement(SelectClause select, FromClause from, WhereClause where, GroupByClause groupBy) {
        this(select, from, where, groupBy, null, null,
             null, null, null, null);
    }

    public SelectStatement(SelectClause select, FromClause from, WhereClause where, GroupByClause groupBy,
                           OrderByClause orderBy) {
        this(select, from, where, groupBy, orderBy, null,
             null, null, null, null);
    }

    public SelectStatement(SelectClause select, FromClause from, WhereClause where, GroupByClause groupBy,
                           OrderByClause orderBy, Iterable<UnionClause> unions) {
        this(select, from, where, groupBy, orderBy, unions,
             null, null, null, null);
    }

    public SelectStatement(SelectClause select, FromClause from, WhereClause where,
                           GroupByClause groupBy, OrderByClause orderBy,
                           Iterable<UnionClause> unions, Iterable<? extends WithClause> withs) {
        this(select, from, where, groupBy, orderBy, unions,
             withs, null, null, null);
    }

    public SelectStatement(SelectClause select, FromClause from, WhereClause where,
                           GroupByClause groupBy, OrderByClause orderBy, Iterable<UnionClause> unions,
                           Iterable<? extends WithClause> withs, ReturnClause returnClause) {
        this(select, from, where, groupBy, orderBy, unions,
             withs, returnClause, null, null);
    }

    public SelectStatement(SelectClause select, FromClause from, WhereClause where,
                           GroupByClause groupBy, OrderByClause orderBy, Iterable<UnionClause> unions,
                           Iterable<? extends WithClause> withs, ReturnClause returnClause, String tag) {
        this(select, from, where, groupBy, orderBy, unions,
             withs, returnClause, tag, null);
    }

    public SelectStatement(SelectClause select, FromClause from, WhereClause where,
                           GroupByClause groupBy, OrderByClause orderBy, Iterable<UnionClause> unions,
                           Iterable<? extends WithClause> withs, ReturnClause returnClause,
                           String tag, TypeInformation type) {
        // The superclass constructor must run first, so the argument checks below come after it;
        // type may be null when a shorter overload is used.
        super(ExpressionKind.Select, type);

        // Select and from are the only clauses that must be supplied.
        if (select == null)
            throw new ArgumentNullException("select");
        if (from == null)
            throw new ArgumentNullException("from");

        _selectClause = select;
        _fromClause = from;
        // Defaulting to empty clauses lets writeTo, equals and referencesEntity call these fields
        // without null checks.
        _whereClause = where != null ? where : new WhereClause();
        _groupByClause = groupBy != null ? groupBy : new GroupByClause();
        _orderByClause = orderBy != null ? orderBy : new OrderByClause();
        // The incoming iterable is copied into a new list and wrapped, so later changes to the
        // caller's collection or attempts to modify the stored one do not affect this statement.
        _unions = unions == null ? Collections.unmodifiableList(new ArrayList<UnionClause>(0)) :
              Collections.unmodifiableList(IterableUtils.toList(unions));
        _withs = withs == null ? Collections.unmodifiableList(new ArrayList<WithClause>(0)) :
              Collections.unmodifiableList(IterableUtils.toList(withs));
        // Neither of these is defaulted, which is why writeTo checks _returnClause for null and
        // equals uses Objects.equals for both.
        _returnClause = returnClause;
        _tag = tag;
    }

    public SelectStatement(SelectStatement source, SelectClause newSelectClause) {
        // The casts hold because the getters return the fields, which are declared as the concrete
        // clause types; every part except the select clause is carried over, including tag and
        // result type.
        this(newSelectClause, (FromClause) source.getFromClause(), (WhereClause) source.getWhereClause(),
             (GroupByClause) source.getGroupBy(), (OrderByClause) source.getOrderBy(), source.getUnionList(),
             source.getWithList(), (ReturnClause) source.getReturn(), source.getTag(), source.getResultType());
    }

    public SelectStatement AddUnion(UnionClause union) {
        // Concatenation keeps order, so a statement with unions U1 and U2 yields one with U1, U2,
        // U union; this statement is left unchanged.
        return new SelectStatement(_selectClause, _fromClause, _whereClause,
                                   _groupByClause, _orderByClause, IterableUtils.concat(_unions, Arrays.asList(union)),
                                   _withs, _returnClause, _tag, getResultType());
    }

    @Override
    boolean referencesEntity(String path) {
        // Only the select, where, group by and order by clauses and the base check are consulted;
        // from, unions, withs and the return clause are not searched.
        return _selectClause.referencesEntity(path) ||
                _whereClause.referencesEntity(path) ||
                _groupByClause.referencesEntity(path) ||
                _orderByClause.referencesEntity(path) ||
                super.referencesEntity(path);
    }

    @Override
    public void writeTo(Writer writer) throws IOException {

        // Select and from are always written, joined by a newline; each later clause is preceded
        // by its own newline, so the output has no trailing newline.
        _selectClause.writeTo(writer);
        writer.write("\n");
        _fromClause.writeTo(writer);

        if (_whereClause.isDefined()) {
            writer.write("\n");
            _whereClause.writeTo(writer);
        }

        if (_groupByClause.isDefined()) {
            writer.write("\n");
            _groupByClause.writeTo(writer);
        }

        // Unions are written after group by and before order by, so the order by text ends up
        // after the last union.
        if (_unions.size() > 0) {
            for (UnionClause clause : _unions) {
                writer.write("\n");
                clause.writeTo(writer);
            }
        }

        if (_orderByClause.isDefined()) {
            writer.write("\n");
            _orderByClause.writeTo(writer);
        }

        // With clauses follow order by, and the return clause, when present, always comes last.
        if (_withs.size() > 0) {
            for (WithClause with : _withs) {
                writer.write("\n");
                with.writeTo(writer);
            }
        }

        if (this._returnClause != null) {
            writer.write("\n");
            _returnClause.writeTo(writer);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;
        // Any non-SelectStatement argument, including unrelated types, yields false here instead
        // of a cast failure.
        SelectStatement expr = (obj instanceof SelectStatement) ? (SelectStatement)obj : null;
        if (expr == null) return false;

        // The list sizes are compared up front so the index loops below can read both lists at the
        // same positions without going out of range.
        boolean ret = super.equals(expr) &&
                _selectClause.equals(expr._selectClause) &&
                _fromClause.equals(expr._fromClause) &&
                _whereClause.equals(expr._whereClause) &&
                _orderByClause.equals(expr._orderByClause) &&
                _groupByClause.equals(expr._groupByClause) &&
                _unions.size() == expr._unions.size() &&
                _withs.size() == expr._withs.size() &&
                Objects.equals(_tag, expr._tag) &&
                Objects.equals(_returnClause, expr._returnClause);
                // _returnClause may be null

        if (ret) {
            // The loop condition includes ret, so comparison stops at the first differing union;
            // unions in a different order count as unequal.
            for(int i = 0; i < _unions.size() && ret; i++)
                ret = ret && this._unions.get(i).equals(expr._unions.get(i));

            for(int i = 0; i < _withs.size() && ret; i++)
                ret = ret && this._withs.get(i).equals(expr._withs.get(i));
        }

        return ret;
    }

    @Override
    public int hashCode() {
        // Each field hash is folded in as (397 * result) XOR hash, with int overflow wrapping; for
        // example select hash 1 and from hash 2 give 397 ^ 2 = 399.
        int result = this._selectClause != null ? this._selectClause.hashCode() : 0;
        result = 397 * result ^ (this._fromClause != null ? this._fromClause.hashCode() : 0);
        result = 397 * result ^ (this._whereClause != null ? this._whereClause.hashCode() : 0);
        result = 397 * result ^ (this._groupByClause != null ? this._groupByClause.hashCode() : 0);
        result = 397 * result ^ (this._orderByClause != null ? this._orderByClause.hashCode() : 0);
        result = 397 * result ^ (this._returnClause != null ? this._returnClause.hashCode() : 0);
        result = 397 * result ^ (this._tag != null ? this._tag.hashCode() : 0);
        // List hash codes depend on element order, matching the position-by-position comparison in
        // equals.
        result = 397 * result ^ (this._unions != null ? this._unions.hashCode() : 0);
        result = 397 * result ^ (this._withs != null ? this._withs.hashCode() : 0);

        return result;
    }

    @Override
    public void accept(ISwqlExpressionVisitor visitor) {
        // A null visitor is rejected before dispatch; otherwise the visitor's overload for this
        // class is called with this statement.
        if (visitor == null)
            throw new ArgumentNullException("visitor");

        visitor.visit(this);
    }

    @Override
    public <T> T accept(ISwqlExpressionVisitorOfT<T> visitor) {
        // Same dispatch as above, returning whatever result the visitor produces.
        if (visitor == null)
            throw new ArgumentNullException("visitor");

        return visitor.visit(this);
    }

    private final SelectClause _selectClause;
    private final FromClause _fromClause;
    private final WhereClause _whereClause;
    private final GroupByClause _groupByClause;
    private final OrderByClause _orderByClause;
    /**
     * The only clause field that may be null; see writeTo and equals.
     */
    private final ReturnClause _returnClause;
    private final String _tag;
    /**
     * Never null; holds either an empty unmodifiable list or a wrapped copy of the constructor
     * argument.
     */
    private final List<UnionClause> _unions;
    private final List<WithClause> _withs;
}
