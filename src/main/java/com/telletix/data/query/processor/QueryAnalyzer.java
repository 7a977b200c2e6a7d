/*
 * Extracts the alias-to-source map of a SWQL query by parsing it and running only the semantic
 * checker, which collects sources into a throwaway PreProcessorState. The schema comes from
 * QueryExecutionContext.getCurrent(), so a current context must exist.
 */
package com.telletix.data.query.processor;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.QueryExecutionContext;
import com.telletix.data.swql.IEntityReference;
import com.telletix.data.swql.ISelectStatement;
import com.telletix.data.swql.SWQLParser;
import com.telletix.data.swql.ast.EntityRef;
import com.telletix.data.swql.ast.QueryExpr;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.util.IterableUtils;

import java.util.HashMap;
import java.util.Map;

public class QueryAnalyzer {

    /// <summary>
    /// Parses a query and returns an alias-&gt;source map without expanding navigations
    /// </summary>
    public Map<String,IEntityReference> getAliases(String query) {
        if (query == null)
            throw new ArgumentNullException("parameter");

        QueryExpr swql = SWQLParser.parseQuery(query);

        PreProcessorState state = new PreProcessorState();
        //Parse sources
        SemanticChecker checker = new SemanticChecker(state, QueryExecutionContext.getCurrent().getSchema());
        // Only the first select statement is checked, so sources that appear only in later union
        // branches are absent from the result.
        ISelectStatement firstSelect=IterableUtils.first(swql.getSelectStatements());

        checker.process((SelectStatement)firstSelect);

        Map<String,IEntityReference> res = new HashMap<String,IEntityReference>();
        // Aliases are HashMap keys, so if two sources share an alias the later one wins.
        for (EntityRef source : state.getSources()) {
            res.put(source.getAlias(),source);
        }

        return res;
    }
}
