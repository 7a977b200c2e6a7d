package com.telletix.data.query.engine;

import com.telletix.data.ArgumentException;
import com.telletix.data.ArgumentNullException;
import com.telletix.data.entity.schemamodel.ISchema;
import com.telletix.data.query.IAccessControlResolver;
import com.telletix.data.query.ILimitationProvider;
import com.telletix.data.query.IQueryExecutionContext;
import com.telletix.data.query.IQueryResult;
import com.telletix.data.query.IQueryResultReader;
import com.telletix.data.query.QueryExecutionContext;
import com.telletix.data.query.logicalqueryplan.LogicalQueryPlanFacade;
import com.telletix.data.query.logicalqueryplan.LogicalQueryPlanUtils;
import com.telletix.data.query.logicalqueryplan.QueryPlan;
import com.telletix.data.query.optimizer.QueryPlanOptimizer;
import com.telletix.data.query.physicalqueryplan.OpBase;
import com.telletix.data.query.physicalqueryplan.PhysicalQueryPlanDumper;
import com.telletix.data.query.physicalqueryplan.QueryCompiler;
import com.telletix.data.query.processor.PreProcessor;
import com.telletix.data.query.processor.PreProcessorState;
import com.telletix.data.query.processor.PreProcessorStepFactory;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IWithClause;
import com.telletix.data.swql.IWithLimitationClause;
import com.telletix.data.swql.SWQLParser;
import com.telletix.data.swql.ast.QueryExpr;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.util.Callback;
import com.telletix.data.util.Pair;

import java.io.StringWriter;
import java.security.Principal;
import java.util.Arrays;
import java.util.List;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes a query using a query execution context.
 * 
 */
public final class QueryProcessor {
	private static Logger log = LoggerFactory.getLogger(QueryProcessor.class);

	/**
	 * Creates an instance of the QueryProcessor class.
	 */
	private QueryProcessor() {
	}

	/**
	 * Processes a query using a query execution context.
	 * 
	 * @param query
	 *            The SWQL query text to process.
	 * @param context
	 *            The query execution context to use when processing the query.
	 * @return An IQueryResultReader with the result of the query.
	 */
	public static IQueryResultReader processQuery(String query, IQueryExecutionContext context) {
		// The reader is built right away here, so this gives up the deferral that the other entry
		// point offers.
		IQueryResult result = processQueryWithDeferredReaderCreation(query, context);
		return result.getReader();
	}

	/**
	 * Processes a query using a query execution context. The IQueryResult
	 * returned allows the result reader to be deferred until all
	 * IQueryResultReaders are returned.
	 * 
	 * @param query
	 *            The SWQL query text to process.
	 * @param context
	 *            The query execution context to use when processing the query.
	 * @return A deferred IQueryResult with the result of the query.
	 */
	public static IQueryResult processQueryWithDeferredReaderCreation(String query, IQueryExecutionContext context) {
		// An empty query passes these checks and goes on to the parser.
		if (query == null) {
			throw new ArgumentNullException("query");
		}
		if (context == null) {
			throw new ArgumentNullException("context");
		}

		QueryProcessor processor = new QueryProcessor();

		return processor.processInternal(query, context);
	}

	/**
	 * Holds everything needed to build a reader so that planning and compilation happen once, up
	 * front, while reader creation waits until getReader is called.
	 */
	private static class QueryResultCallback implements Callback<IQueryResultReader> {
		final QueryPlan logicalQueryPlan;
		final PreProcessorState preProcessorState;
		final SelectStatement selectStatement;
		final OpBase op;

		QueryResultCallback(SelectStatement selectStatement, OpBase op,
				QueryPlan queryPlan, PreProcessorState preProcessorState) {
			this.selectStatement = selectStatement;
			this.op = op;
			this.logicalQueryPlan = queryPlan;
			this.preProcessorState = preProcessorState;
		}

		/**
		 * Called on every getReader, so each call builds a new TupleResultReader over the same
		 * compiled operator tree, with the statement wrapped again in a single-statement
		 * QueryExpr.
		 */
		public IQueryResultReader invoke() {
			return new TupleResultReader(op, preProcessorState.getRootEntity(), logicalQueryPlan.getReturnFormat(),
					new QueryExpr(Arrays.asList(selectStatement)));
		}
	}

	private static class QueryResult implements IQueryResult {
		private final Callback<IQueryResultReader> readerMaker;
		private final boolean isCacheable;

		/**
		 * Creates an instance of the QueryResult class.
		 */
		public QueryResult(Callback<IQueryResultReader> readerMaker, boolean isCacheable) {
			this.readerMaker = readerMaker;
			this.isCacheable = isCacheable;
		}

		/* (non-Javadoc)
		* @see com.telletix.data.query.IQueryResult#getReader()
		*/
		@Override
		public IQueryResultReader getReader() {
			// Nothing is kept between calls; every call goes through the callback and yields a
			// fresh reader.
			return readerMaker.invoke();
		}

		/* (non-Javadoc)
		* @see com.telletix.data.query.IQueryResult#isCacheable()
		*/
		@Override
		public boolean isCacheable() {
			return isCacheable;
		}
	}

	/**
	 * Process a select statement and return a result reader.
	 * 
	 * @param selectStatement
	 *            The select statement to process.
	 * @param context
	 *            The query execution context to use when processing the query.
	 * @param preProcessorState
	 * @return A result reader.
	 */
	private IQueryResult execute(SelectStatement selectStatement, IQueryExecutionContext context,
			PreProcessorState preProcessorState) {
		// Generate an initial logical query plan
		QueryPlan logicalQueryPlan = LogicalQueryPlanFacade.generateLogicalQueryPlan(selectStatement,
				context.getDataProviderCatalog(), preProcessorState);
		if (log.isDebugEnabled()) {
			log.debug("Initial logical queryplan:");
			log.debug(LogicalQueryPlanUtils.dumpQueryPlan(logicalQueryPlan));
		}

		// Optimize the logical query plan if appropriate
		if (logicalQueryPlan.shouldBeOptimized()) {
			// The plan is changed in place; plans that do not ask for it reach the compiler as
			// first generated.
			QueryPlanOptimizer.optimize(logicalQueryPlan);
		}

		// Compile the logical query plan to a physical query plan
		OpBase op = QueryCompiler.compile(logicalQueryPlan, context.getDataProviderCatalog());

		dumpQuery(op);

		QueryResultCallback readerMaker = new QueryResultCallback(selectStatement, op, logicalQueryPlan,
				preProcessorState);
		// Whether the result may be cached is decided by pre-processing, not by optimization or
		// compilation.
		return new QueryResult(readerMaker, preProcessorState.isQueryPlanCacheable());
	}

	/**
	 * Outputs a string with debugging information.
	 * 
	 * @param title
	 *            String containing a literal describing the string passed as
	 *            the second parameter.
	 * @param swql
	 *            SwqlExpression containing a SWQL parse tree or SQL processing
	 *            result.
	 */
	private static void dump(String title, SwqlExpression swql) {
		log.debug(title);
		log.debug(swql.toString());
		log.debug("");
	}

	private static void dumpQuery(OpBase op) {
		// Output debugging info
		if (log.isDebugEnabled()) {
			StringWriter stringWriter = new StringWriter();
			try {
				// The writer targets the StringWriter, so the text is read only after close; if
				// XML output fails, the stack trace is printed and whatever text was written is
				// still logged.
				XMLOutputFactory outputFactory = XMLOutputFactory.newFactory();
				XMLStreamWriter writer = outputFactory.createXMLStreamWriter(stringWriter);

				PhysicalQueryPlanDumper dumper = new PhysicalQueryPlanDumper(writer);
				dumper.dump(op);

				// Close it all properly
				writer.close();
			} catch (XMLStreamException e) {
				e.printStackTrace();
			} catch (FactoryConfigurationError e) {
				e.printStackTrace();
			}
			log.debug("Compiled Physical Query");
			log.debug(stringWriter.toString());
		}
	}

	private QueryExpr applyLimitations(final ISchema schema, final QueryExpr query,
			final ILimitationProvider limitationProvider, final Principal executingUser) {
		// With no provider, the query comes back unchanged.
		if (limitationProvider == null) {
			return query;
		}
		return (QueryExpr) limitationProvider.applyLimitations(schema, query, executingUser);
	}

	private IQueryResult processInternal(String query, IQueryExecutionContext context) {
		// Parse the query
		QueryExpr swql = SWQLParser.parseQuery(query);

		dump("Parsed query:", swql);

		ILimitationProvider limitationProvider = context.getLimitationProvider();

		Principal primaryIdentity = context.getPrimaryIdentity();
		// A null, empty or whitespace-only name is rejected; parsing has already run, so syntax
		// errors are reported before this check.
		if (StringUtils.isBlank(primaryIdentity.getName())) {
			throw new ArgumentException("query execution context does not contain a primary identity");
		}
		IAccessControlResolver accessControlResolver = context.getAccessControlResolver();

		ISchema schema = context.getSchema();

		// Pre-process the query, which expands all references to a fully
		// qualified name and process any 'WITH' clauses.
		Pair<SelectStatement, PreProcessorState> selectAndState = PreProcessor.process(
				swql.getSelectStatementsList().get(0), schema, context.getDataProviderCatalog(),
				new PreProcessorStepFactory(), limitationProvider, primaryIdentity, accessControlResolver);
		// Only the first select statement of the parsed query was passed to the pre-processor; any
		// further statements take no part from here on.
		SelectStatement statement = selectAndState.first;
		PreProcessorState preProcessorState = selectAndState.second;

		if (limitationProvider.supportsStorageLimitation()) {
			QueryExpr limited = applyLimitations(schema, new QueryExpr(Arrays.asList(statement)), limitationProvider,
					primaryIdentity);
			// The provider's result is expected to keep a SelectStatement in first position,
			// otherwise this cast throws.
			statement = (SelectStatement) limited.getSelectStatementsList().get(0);
			dump("After storage limitation:", statement);
		}

		// Runs after storage limitation, so WITH LIMITATION clauses that the provider added are
		// recorded too.
		for (IWithClause withClause : statement.getWiths()) {
			if (!withClause.getExpressionKind().equals(ExpressionKind.WithLimitation)) {
				continue;
			}
			IWithLimitationClause limitationClause = (IWithLimitationClause) withClause;
			Integer limitationID = limitationClause.getLimitationID();
			// IDs go into the list of QueryExecutionContext.getCurrent() rather than the passed
			// context; an ID already present is not added again, and the first-seen order is kept.
			List<Integer> limitationIDs = QueryExecutionContext.getCurrent().getLimitationIDs();
			if (!limitationIDs.contains(limitationID)) {
				limitationIDs.add(limitationID);
			}
		}
		// Send the query to be executed
		return execute(statement, context, preProcessorState);
	}
}
