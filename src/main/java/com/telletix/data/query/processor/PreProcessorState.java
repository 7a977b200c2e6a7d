/*
 * Holds the mutable state of one SELECT level while a parsed query is pre-processed: its sources
 * (entities by alias), selected properties, storage references, providers, and flags for plan
 * caching, limitation and restarts. Nested states are created through makeSubQueryState, which
 * registers each under a unique key and shares the column and storage alias managers with the
 * parent. A linked nested state resolves unknown source aliases by walking its chain of outer
 * states in tryGetSource and records each hit as a derived entity. The copy constructor starts an
 * empty state that keeps only counters and flags, while the two clone methods make shallow copies
 * that share every collection except the sub-query map.
 */
package com.telletix.data.query.processor;

import com.telletix.data.ParserException;
import com.telletix.data.query.IDataProvider;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.ast.AliasedExpression;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.EntityRef;
import com.telletix.data.swql.ast.PropertyRef;
import com.telletix.data.swql.ast.SubQueryPropertyRef;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.collections.map.ListOrderedMap;

/**
 * Represents state of Parse Tree during Pre-Processing
 */
public final class PreProcessorState implements Cloneable {

    public boolean isQueryPlanCacheable() {
        return queryPlanCacheable;
    }

    public void setQueryPlanCacheable(boolean queryPlanCacheable) {
        this.queryPlanCacheable = queryPlanCacheable;
    }

    public boolean isLimitationApplied() {
        return limitationApplied;
    }

    public void setLimitationApplied(boolean limitationApplied) {
        this.limitationApplied = limitationApplied;
    }

    /**
     * Every map here is a TreeMap wrapped in ListOrderedMap, so lookups follow the comparator
     * while iteration follows insertion order; source aliases compare case-insensitively.
     */
    private Map<String, EntityRef> referencedEntities = ListOrderedMap.decorate(new TreeMap<String, EntityRef>(String.CASE_INSENSITIVE_ORDER));
    /**
     * Unlike the other maps, property aliases use the natural String order, so "Name" and "name"
     * are separate entries.
     */
    private Map<String, PropertyRef> referencedProperties = ListOrderedMap.decorate(new TreeMap<String, PropertyRef>());
    private Map<String, StorageReference> storage = ListOrderedMap.decorate(new TreeMap<String, StorageReference>(String.CASE_INSENSITIVE_ORDER));
    private EntityRef rootEntity;
    /**
     * Nested states keyed by their sub-query key, filled only by makeSubQueryState.
     */
    private Map<String, PreProcessorState> subQueries = ListOrderedMap.decorate(new TreeMap<String, PreProcessorState>(String.CASE_INSENSITIVE_ORDER));
    private List<IDataProvider> providers = new ArrayList<IDataProvider>();
    private PreProcessorState outerQuery = null;
    private String subQueryKey = "";
    private PassthroughQueryState passThroughQueryState = new PassthroughQueryState();
    private AliasManager columnAliases;
    private AliasManager storageAliases;

    /**
     * Entities this state found in an outer state through tryGetSource, keyed by the alias that
     * was looked up.
     */
    private Map<String, EntityRef> derivedEntities = ListOrderedMap.decorate(new TreeMap<String, EntityRef>(String.CASE_INSENSITIVE_ORDER));

    private Map<String, SubQueryPropertyRef> subQueryPropertyRefs = ListOrderedMap.decorate(new TreeMap<String, SubQueryPropertyRef>(String.CASE_INSENSITIVE_ORDER));

    private boolean queryPlanCacheable;

    private boolean restart = false;
    /**
     * Feeds generateInternalAlias; a nested state starts again at 1 because the nested constructor
     * does not copy it.
     */
    private int aliasCounter = 1;

    /**
     * Raised by one each time the copy constructor builds a state from another; nested states copy
     * it unchanged.
     */
    private int restartCount =0;

    private boolean navigationExpanderVisited;

    private boolean limitationApplied;

    public PreProcessorState() {
        this.columnAliases = new AliasManager("C");
        this.storageAliases = new AliasManager("T");
        this.setQueryPlanCacheable(true);
    }

    /**
     * Builds a new state from the counters and flags of another, but with empty collections and
     * new alias managers. For example, an original with restartCount 2 gives a state with
     * restartCount 3 and the same aliasCounter.
     */
    public PreProcessorState(PreProcessorState original) {
        this();
        aliasCounter = original.aliasCounter;
        this.restartCount = original.restartCount+1;
        this.setQueryPlanCacheable(original.isQueryPlanCacheable());
        this.setLimitationApplied(original.isLimitationApplied());
    }

    /**
     * The nested state shares the parent's alias manager objects, so aliases made at any level
     * come from the same two managers. Without linkOuterQuery the state has no outer query and
     * cannot see enclosing sources.
     */
    private PreProcessorState(String key, PreProcessorState outerQuery, boolean linkOuterQuery) {
        this.subQueryKey = key;
        this.columnAliases = outerQuery.columnAliases;
        this.storageAliases = outerQuery.storageAliases;
        this.restartCount = outerQuery.restartCount;
        this.setQueryPlanCacheable(true);
        if (linkOuterQuery) this.outerQuery = outerQuery;
    }

    public List<EntityRef> getSources() {
        // The returned list is a snapshot in insertion order; changing it does not change this
        // state.
        return new ArrayList<EntityRef>(referencedEntities.values());  //copy
    }

    public void addSource(String sourceAlias,EntityRef source)
    {
        referencedEntities.put(sourceAlias,source);
    }

    public void removeSource(String sourceAlias) {
        referencedEntities.remove(sourceAlias);
    }

    /**
     * The local lookup is case-insensitive; only if it fails are the outer states searched,
     * nearest first.
     */
    public EntityRef tryGetSource(String sourceAlias)
    {
        if (referencedEntities.containsKey(sourceAlias))
            return referencedEntities.get(sourceAlias);
        if (outerQuery != null) {
            return tryGetOuterSource(sourceAlias, outerQuery);
        }
        return null;
    }

    /**
     * Matches on the entity's own alias with case-sensitive equals and recurses outward, so the
     * innermost outer state holding the alias wins. The first match for an alias is kept in
     * derivedEntities of this state, not of the state where it was found.
     */
    private EntityRef tryGetOuterSource(String sourceAlias, PreProcessorState state) {
        for (EntityRef entityRef : state.getSources()) {
            if (entityRef.getAlias().equals(sourceAlias)) {
                if(!derivedEntities.containsKey(sourceAlias))
                    derivedEntities.put(sourceAlias, entityRef);
                return entityRef;
            }
        }
        if ((state.getOuterQuery() != null)) return tryGetOuterSource(sourceAlias, state.getOuterQuery());
        return null;
    }

    public boolean containsSource(String sourceAlias) {
        return referencedEntities.containsKey(sourceAlias);
    }

    public Map<String,PropertyRef> getSelectedProperties()
    {
        // Returns the live map, so callers that change it change this state.
        return referencedProperties;
    }

    public void addSelectedProperty(String alias,PropertyRef property)
    {
        referencedProperties.put(alias,property);
    }

    public boolean getRestart() {
        return restart;
    }

    public void setRestart(boolean value) {
        this.restart = value;
    }

    public int getRestartCount()
    {
        return restartCount;
    }

    public boolean navigationExpanderVisited() {
        return navigationExpanderVisited;
    }

    public void setNavigationExpanderVisited(boolean navigationExpanderVisited) {
        this.navigationExpanderVisited = navigationExpanderVisited;
    }

    public Map<String, StorageReference> getStorage() { return storage; }

    public PreProcessorState getOuterQuery() { return outerQuery; }

    public String getSelectStatementTag() { return subQueryKey; }

    public Map<String, PreProcessorState> getSubQueries() { return subQueries; }

    public Map<String,SubQueryPropertyRef> getSubQueryPropertyRefs() { return subQueryPropertyRefs; }

    public EntityRef getRootEntity() {
        return rootEntity;
    }

    public void setRootEntity(EntityRef value) {
        rootEntity = value;
    }

    public List<IDataProvider> getProviders() { return providers; }

    boolean isInDerivedAliasCollection(String key)
    {
        return derivedEntities.containsKey(key);
    }

    EntityRef getEntityFromDerivedCollection(String key)
    {
        return derivedEntities.get(key);
    }

    /**
     * Picks an explicit alias first, then the member name of an entity expression, and otherwise
     * an internal alias such as "_1".
     */
    String inferAlias(AliasedExpression expression) {
        if (expression.getAliasDefined()) {
            return expression.getAlias();
        } else if (expression.getExpression().getExpressionKind() == ExpressionKind.Entity) {
            return ((EntityExpression) expression.getExpression()).getMember();
        }

        return generateInternalAlias("");
    }


    /**
     * Each call uses the counter and then raises it: with prefix "x" and a counter of 3 the result
     * is "_x3" and the next call gets 4.
     */
    String generateInternalAlias(String prefix) {
        int aliasIndex = aliasCounter++;
        return String.format("_%s%s", prefix, aliasIndex);
    }

    PreProcessorState makeSubQueryState(String subQueryKey, boolean linkOuterQuery) {

        // Keys compare case-insensitively, so "Q1" and "q1" count as the same sub-query and the
        // second call throws.
        if(subQueries.containsKey(subQueryKey))
            throw new ParserException(String.format("Sub query %s already defined", subQueryKey.toString()));

        PreProcessorState subQueryState = new PreProcessorState(subQueryKey,this, linkOuterQuery);
        subQueries.put(subQueryKey,subQueryState);
        return subQueryState;
    }

    /**
     * The clone is shallow: sources, properties, storage, providers and alias managers remain
     * shared with this state; only the sub-query map is replaced by an empty one, which iterates
     * in sorted rather than insertion order.
     */
    PreProcessorState cloneQueryStateWithoutSubQueries() {

        PreProcessorState clone = null;
        try {
            clone = (PreProcessorState)this.clone();
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        clone.subQueries = new TreeMap<String,PreProcessorState>(String.CASE_INSENSITIVE_ORDER);
        return clone;
    }

    /**
     * Shallow clone that keeps only sub-query states linked to an outer query; states made with
     * linkOuterQuery false are left out, and the kept ones are the same objects, not copies.
     */
    public PreProcessorState cloneQueryStateWithoutUnions() {

        PreProcessorState clone = null;
        try {
            clone = (PreProcessorState)this.clone();
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        clone.subQueries = ListOrderedMap.decorate(new TreeMap<String, PreProcessorState>(String.CASE_INSENSITIVE_ORDER));
        for(Map.Entry<String,PreProcessorState> pair: subQueries.entrySet())
            if (pair.getValue().getOuterQuery()!=null)
                clone.subQueries.put(pair.getKey(), pair.getValue());
        return clone;
    }

    public PassthroughQueryState getPassThroughQueryState() {
        return passThroughQueryState;
    }

    /**
     * Uses the alias manager shared with every nested state made from this one through
     * makeSubQueryState.
     */
    public String makeColumnAlias() {
        return columnAliases.next();
    }

    public String makeStorageAlias() {
        return storageAliases.next();
    }
}
