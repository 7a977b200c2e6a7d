package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.query.IDataProvider;
import com.telletix.data.query.IDataProviderCatalog;
import com.telletix.data.query.QueryExecutionException;
import com.telletix.data.query.processor.PreProcessorState;
import com.telletix.data.swql.ast.EntityRef;
import com.telletix.data.swql.ast.PropertyRef;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.util.ConfigurationManager;
import com.telletix.data.util.Enumerable;
import com.telletix.data.util.Func;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.StringUtils;

import java.util.HashSet;

/**
 * <p>This utility class performs pass-through eligibility evaluations.</p>
 */
public final class PassThroughEvaluator {
	/**
     * <p>
     * When the "ForceQueryEngine" app setting is "true", pass-through execution is disabled
     * and queries always go through the query engine.
     * </p>
     */
    private static final boolean forceQueryEngine;

    static {
        String val = ConfigurationManager.getAppSettings().get("ForceQueryEngine");
        forceQueryEngine = !StringUtils.isNullOrEmpty(val) && val.equalsIgnoreCase("true");
    }

    /**
     * <p>
     * Analyzes a <c>SelectStatement</c> and the corresponding process state to establish whether
     * the query can be executed as pass-through by a single data provider.
     * </p>
     * @param catalog The catalog.
     * @param queryState The state produced during query pre-processing.
     * @param selectStatement The SELECT statement that needs to be analyzed.
     * @return <c>true</c> for passthrough execution.
     */
    public static boolean canExecuteUsingPassThrough(IDataProviderCatalog catalog, PreProcessorState queryState, SelectStatement selectStatement) {
        // Is there more than 1 provider?
        identifyDataProviders(catalog, queryState, selectStatement);
        if (queryState.getProviders().size() != 1) {
            return false;
        }

        // Has pass-through override?
        if (forceQueryEngine) {
            return false;
        }

        IDataProvider provider = queryState.getProviders().get(0);

        // Does the provider support pass-through?
        if (!provider.supportPassThrough()) {
            return false;
        }

        for (PreProcessorState state : getStates(queryState)) {
            // Did the provider mark [all] source tables passthrough compatible?
            for (EntityRef entityRef : state.getSources()) {
                for (EntityRef tableRef : entityRef.getTables()) {
                    Iterable<String> passThroughColumnNames = IterableUtils.select(
                            tableRef.getColumns(),
                            new Func<PropertyRef, String>() {
                                @Override
                                public String process(PropertyRef cr) {
                                    return cr.getProperty().getName();
                                }
                            }
                    );

                    if (!provider.tableSupportPassThrough(tableRef.getTable().getIdentity(), passThroughColumnNames)) {
                        return false;
                    }
                }
            }
        }

        // Does the query use any function that cannot be passed through?
        Iterable<String> functions = NonPassthroughFunctionFinder.findFunctions(provider, catalog, selectStatement);
        if (IterableUtils.any(functions)) {
            return false;
        }
        return true;
    }

    /**
     * Collects the given state and the states of all its subqueries, recursively.
     * @param queryState the query state
     * @return the query state followed by the subquery states
     */
    private static Iterable<PreProcessorState> getStates(PreProcessorState queryState) {
        Enumerable<PreProcessorState> res = Enumerable.singleton(queryState);

        if (queryState.getSubQueries().values().isEmpty()) return res;

        Enumerable<PreProcessorState> subqueries = Enumerable.fromIterable(queryState.getSubQueries().values());

        Enumerable<PreProcessorState> fromSubqueries = subqueries.selectMany(new Func<PreProcessorState, Iterable<PreProcessorState>>()
        {
            @Override
            public Iterable<PreProcessorState> process(PreProcessorState substate) {
                return getStates(substate);
            }
        });

        return res.concat(fromSubqueries);
    }

    /**
     * Resolves the data providers of all tables referenced by the query and its subqueries
     * and stores them in the query state.
     * @param catalog the data provider catalog
     * @param queryState the query state
     * @param selectStatement the select statement
     */
    private static void identifyDataProviders(IDataProviderCatalog catalog, PreProcessorState queryState, SelectStatement selectStatement) {
        queryState.getProviders().clear();
        HashSet<String> providerNames = new HashSet<String>();

        identifyProviderName(queryState, providerNames);

        for (String providerName : providerNames) {
            IDataProvider provider = catalog.getDataProvider(providerName);
            if (provider == null) {
                throw new QueryExecutionException(String.format("Unknown provider %s.", providerName));
            }
            queryState.getProviders().add(provider);
        }
    }

    /**
     * Collects the provider names of the tables referenced by the query and its subqueries.
     * @param queryState the query state.
     * @param providerNames the provider names set.
     */
    private static void identifyProviderName(PreProcessorState queryState, HashSet<String> providerNames) {
        for (EntityRef entityRef : queryState.getSources()) {
            for (EntityRef tableRef : entityRef.getTables()) {
                providerNames.add(tableRef.getTable().getProviderName());
            }
        }

        for (PreProcessorState subQueryState : queryState.getSubQueries().values()) {
            identifyProviderName(subQueryState, providerNames);
        }
    }
}
