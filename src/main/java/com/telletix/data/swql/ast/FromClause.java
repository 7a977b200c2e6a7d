/*
 * Models a query's FROM clause as ordered lists of plain table sources and join clauses, plus a
 * case-insensitive map from each alias to its source. Every source or join passed to the
 * constructors goes through addToAliasMap, which rejects an alias already present with a
 * SWQLSyntaxException, so sources and joins share one alias namespace. getSourceForAlias and
 * getEntityForAlias answer from that map. getTables walks sources and then joins, yielding only
 * those whose inner expression is an entity. writeTo renders the sources comma-separated after
 * FROM and puts each join on its own line.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.InvalidOperationException;
import com.telletix.data.entity.EntityQueryException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IFromClause;
import com.telletix.data.swql.IJoinClause;
import com.telletix.data.swql.ISourceExpression;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.swql.SWQLSyntaxException;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

public class FromClause extends SwqlExpression implements IFromClause
{
    private final List<JoinClause> _joins = new ArrayList<JoinClause>();
    /**
     * Both lists keep insertion order, which writeTo, equals and the table iterator depend on.
     */
    private final List<SourceExpression> _sources = new ArrayList<SourceExpression>();
    /**
     * Keys compare with String.CASE_INSENSITIVE_ORDER, so aliases "o" and "O" are one entry, and
     * isAliasDefined and lookups ignore letter case too.
     */
    private final Map<String, SourceExpression> _aliasMap = new TreeMap<String, SourceExpression>(String.CASE_INSENSITIVE_ORDER);

    int getTotalAliases() {
        return _aliasMap != null ?_aliasMap.size() : 0;
    }

    public List<JoinClause> getJoinsList() {
        return Collections.unmodifiableList(_joins);
    }

    @Override
    public Iterable<? extends IJoinClause> getJoins() {
        return Collections.unmodifiableList(_joins);
    }

    public List<SourceExpression> getSourcesList() {
        return Collections.unmodifiableList(_sources);
    }

    @Override
    public Iterable<? extends ISourceExpression> getSources() {
        return Collections.unmodifiableList(_sources);
    }

    /**
     * Each iterator() call builds a fresh SourceIterator, so the result can be walked more than
     * once. It yields entity-kind sources from _sources first, then from _joins, and skips every
     * source whose expression is not an entity.
     */
    public Iterable<SourceExpression> getTables() {
        return new Iterable<SourceExpression> () {
            @Override
            public Iterator<SourceExpression> iterator() {
                return new SourceIterator();
            }
        };
    }
    
    /**
     * An empty clause: the alias map starts empty, so writeTo writes nothing for it.
     */
    public FromClause() {
        this(new ArrayList<SourceExpression>());
    }
    
    /**
     * Each source is routed through addSource. A duplicate alias among them throws
     * SWQLSyntaxException, and a null iterable throws ArgumentNullException before anything is
     * added.
     */
    public FromClause(Iterable<SourceExpression> sources) {

        super(ExpressionKind.From);

        if (sources == null) {
            throw new ArgumentNullException("sources");
        }

        for (SourceExpression table: sources) {
            addSource(table);
        }
    }

    /**
     * Sources are registered before joins, so a join whose alias repeats a source alias, in any
     * letter case, fails on the join.
     */
    public FromClause(Iterable<SourceExpression> sources, Iterable<JoinClause> joins) {
        this(sources);

        if (joins == null) {
            throw new ArgumentNullException("joins");
        }

        for (JoinClause join: joins)
        {
            addJoin(join);
        }
    }

    public boolean isAliasDefined(String aliasOrName) {
        return _aliasMap.containsKey(aliasOrName);
    }

    /**
     * Compares entityType with each table's full entity name, ignoring case. The cast holds
     * because getTables yields only entity-kind sources. For example, two sources of the same
     * entity aliased a and b give [a, b], and no match gives an empty list.
     */
    public Iterable<String> getAliasesForType(String entityType) {
        List<String> aliases = new ArrayList<String>();
        for (SourceExpression source: getTables()) {
            if (StringUtils.equalsIgnoreCase(entityType, ((EntityExpression)source.getExpression()).getFullName())) {
                aliases.add(source.getAlias());
            }
        }
        return aliases;
    }

    /**
     * Dispatches on expression kind: Source goes to addTable and Join goes to addJoin. Any other
     * kind throws EntityQueryException naming the expression.
     */
    private void addSource(SwqlExpression expression) {

        switch (expression.getExpressionKind()) {
            case Source:
                addTable(expression instanceof SourceExpression ? (SourceExpression) expression : null);
                break;
            case Join:
                addJoin(expression instanceof JoinClause ? (JoinClause) expression : null);
                break;
            default:
                throw new EntityQueryException("Invalid source type: " + expression);
        }
    }

    /**
     * The alias is registered before the source is appended, so a rejected duplicate leaves both
     * the map and _sources unchanged.
     */
    private void addTable(SourceExpression source) {
        addToAliasMap(source);
        _sources.add(source);
    }

    /**
     * A join registers the alias of its own source expression, so the join is checked against the
     * same namespace as plain sources.
     */
    private void addJoin(JoinClause joinClause) {
        addToAliasMap(joinClause.getSourceExpression());
        _joins.add(joinClause);
    }

    private void addToAliasMap(SourceExpression source) {
        // Verify the alias or identifier is not already specified in the table sources
        checkIfDefined(source.getAlias());
        _aliasMap.put(source.getAlias(), source);
    }

    private void checkIfDefined(String alias) {
        if (isAliasDefined(alias)) {
            String msg = String.format("Alias or identifier '%s' is already defined", alias);
            throw new SWQLSyntaxException(msg);
        }
    }

    /**
     * Returns an empty string both for an unknown alias and for an alias whose source expression
     * is not an entity. Otherwise it returns the entity's full name.
     */
    @Override
    public String getEntityForAlias(String alias) {
        String entityType = "";

        ISourceExpression expression = getSourceForAlias(alias);

        if (expression == null)
            return "";

        if (expression.getExpression().getExpressionKind() == ExpressionKind.Entity)
            entityType = ((EntityExpression)expression.getExpression()).getFullName();

        return entityType;
    }

    /**
     * Returns null when the alias is not defined. Matching ignores letter case because of the
     * map's comparator.
     */
    @Override
    public ISourceExpression getSourceForAlias(String alias) {
        if (!isAliasDefined(alias))
            return null;

        return _aliasMap.get(alias);
    }

    /**
     * For sources A and B and one join, the output is "FROM ", then A's text, ", ", B's text, then
     * a newline and the join's own text. An empty alias map means nothing was added, so nothing is
     * written.
     */
    @Override
    public void writeTo(Writer writer) throws IOException {
        if (_aliasMap.size() == 0) {
            return;
        }

       writer.write("FROM ");

        boolean append = false;
        for (SourceExpression identifier: _sources) {
            if (append) {
                writer.write(", ");
            }
            identifier.writeTo(writer);
            append = true;
        }

        for (JoinClause join: _joins) {
            writer.write("\n");
            join.writeTo(writer);
        }
    }

    /**
     * Equal when the base expression matches and the joins and sources are equal pairwise in the
     * same order. The alias map is not compared, and each loop stops at the first mismatch.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;

        FromClause expr = obj instanceof FromClause ? (FromClause) obj : null;
        if (expr == null) return false;

        boolean ret = super.equals(expr) &&
            _joins.size() == expr._joins.size() &&
            _sources.size() == expr._sources.size();

        if (ret) {
            for (int i = 0; i < _joins.size() && ret; i++)
                ret = ret && _joins.get(i).equals(expr._joins.get(i));

            for (int i = 0; i < _sources.size() && ret; i++)
                ret = ret && _sources.get(i).equals(expr._sources.get(i));
        }

        return ret;
    }

    /**
     * Folds the hashes of joins, sources and alias map together, multiplying the running value by
     * 397 before XOR-ing in the next one.
     */
    @Override
    public int hashCode() {
        int result = _joins != null ? _joins.hashCode() : 0;
        result = 397*result ^ (_sources != null ? _sources.hashCode() : 0);
        result = 397*result ^ (_aliasMap != null ? _aliasMap.hashCode() : 0);

        return result;
    }

    /**
     * Double dispatch to the visitor's FromClause overload. A null visitor throws
     * ArgumentNullException.
     */
    @Override
    public void accept(ISwqlExpressionVisitor visitor) {
        if (visitor == null) {
            throw new ArgumentNullException("visitor");
        }

        visitor.visit(this);
    }

    /**
     * Same as the void form, but returns the visitor's result.
     */
    @Override
    public <T> T accept(ISwqlExpressionVisitorOfT<T> visitor) {
        if (visitor == null) {
            throw new ArgumentNullException("visitor");
        }

        return visitor.visit(this);
    }

    /**
     * Lazy iterator over entity-kind sources. hasNext does the advancing and caches the match in
     * next, so hasNext has to be called before every next call.
     */
    private class SourceIterator implements Iterator<SourceExpression> {
        private SourceExpression next;
        final private Iterator<SourceExpression> sourceIterator;
        final private Iterator<JoinClause> joinIterator;

        public SourceIterator() {
            sourceIterator = _sources.iterator();
            joinIterator = _joins.iterator();
        }

        @Override
        public boolean hasNext() {
            // Consumes non-entity sources and stops at the first entity one, leaving the rest for
            // later calls.
            while (sourceIterator.hasNext()) {
                SourceExpression source = sourceIterator.next();
                if (source.getExpression().getExpressionKind() == ExpressionKind.Entity) {
                    next = source;
                    return true;
                }
                next = null;
            }
            // Join sources are reached only after every plain source has been consumed.
            while (joinIterator.hasNext()) {
                JoinClause join = joinIterator.next();
                if (join.getSource().getExpression().getExpressionKind() == ExpressionKind.Entity) {
                    next = (SourceExpression) join.getSource();
                    return true;
                }
                next = null;
            }
            return false;
        }

        @Override
        public SourceExpression next() {
            // Returns the value cached by the most recent hasNext call without advancing either
            // underlying iterator.
            return next;
        }

        @Override
        public void remove() {
            throw new InvalidOperationException("remove is not supported");
        }
    }
}
