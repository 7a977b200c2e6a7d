/*
 * Checks that a LimitationAddon can hide one node from query results, either by adding a parsed
 * SWQL condition at entity level or by building a condition on the storage table's ID column with
 * the expression factory. Each run makes a query context from fixtures, initializes the addon with
 * a host that serves the context's provider catalog, and reads the rows the query returns.
 */
package com.telletix.data.addons;

import static com.telletix.data.addons.accesscontrol.AccessControlFixtures.context;
import static com.telletix.data.addons.accesscontrol.AccessControlFixtures.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telletix.data.ErrorCode;
import com.telletix.data.IServiceHost;
import com.telletix.data.InvalidArgumentException;
import com.telletix.data.entity.schemamodel.ISchema;
import com.telletix.data.query.IDataProviderCatalog;
import com.telletix.data.query.QueryExecutionContext;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IQueryExpr;
import com.telletix.data.swql.ISelectStatement;
import com.telletix.data.swql.ISourceExpression;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.ISwqlExpressionFactory;
import com.telletix.data.swql.ISwqlParser;
import com.telletix.data.swql.IUnionClause;
import com.telletix.data.swql.IWhereClause;
import com.telletix.data.swql.ValueType;
import com.telletix.data.swql.parsetree.ParseTreeFacade;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LimitationAddonTest {

	/**
	 * A host's limitation: hides the node with the given key in every select of the query, at entity level (parsed
	 * condition on NodeID; storage level left off by the base class) or, in {@link #atStorageLevel}, at storage level
	 * (condition on the table's ID column built with the expression factory).
	 */
	private static class HideNode extends LimitationAddon {
		private final int hiddenId;
		/**
		 * Parser and factory stay null until initialize calls onInitialize, so the addon must be
		 * initialized before it limits anything.
		 */
		private ISwqlParser parser;
		private ISwqlExpressionFactory factory;

		HideNode(int hiddenId) {
			this.hiddenId = hiddenId;
		}

		/**
		 * Turns off entity limitation and turns on storage limitation, which switches the
		 * condition built in limit.
		 */
		static HideNode atStorageLevel(int hiddenId) {
			return new HideNode(hiddenId) {
				@Override
				public boolean supportsEntityLimitation() {
					return false;
				}

				@Override
				public boolean supportsStorageLimitation() {
					return true;
				}
			};
		}

		@Override
		protected void onInitialize() {
			parser = ParseTreeFacade.makeSwqlParser();
			// The factory is built on the catalog the service host returns, here the query
			// context's.
			factory = ParseTreeFacade.makeSwqlExpressionFactory(serviceHost.getServiceType(IDataProviderCatalog.class));
		}

		@Override
		public boolean supportsEntityLimitation() {
			return true;
		}

		@Override
		public ISelectStatement applyLimitationsToEntities(ISchema schema, ISelectStatement statement, Principal identity) {
			return limit(statement);
		}

		@Override
		public IQueryExpr applyLimitations(ISchema schema, IQueryExpr expression, Principal identity) {
			// Every select statement of the query is limited on its own, then a new query
			// expression is made from them.
			List<ISelectStatement> limited = new ArrayList<>();
			for (ISelectStatement statement : expression.getSelectStatements()) {
				limited.add(limit(statement));
			}
			return factory.makeQueryExpr(limited);
		}

		/**
		 * Builds a new select rather than changing the old one; union selects are limited first,
		 * recursively.
		 */
		private ISelectStatement limit(ISelectStatement statement) {
			List<IUnionClause> unions = new ArrayList<>();
			for (IUnionClause union : statement.getUnions()) {
				unions.add(factory.makeUnionClause(limit(union.getSelect()), union.isDistinct()));
			}
			// Only the first source of the FROM clause is limited, and its alias prefixes the
			// condition.
			ISourceExpression source = statement.getFromClause().getSources().iterator().next();
			String alias = source.getAlias();
			// For entity level with hiddenId 2 and alias n the parsed text is "n.NodeID <> 2"; at
			// storage level the same inequality is built on the source's "ID" property with an Int
			// constant.
			ISwqlExpression condition = supportsEntityLimitation()
					? parser.parseLogicalExpression(alias + ".NodeID <> " + hiddenId)
					: factory.makeBinaryExpression(ExpressionKind.NotEqual,
							factory.makeEntityExpression(factory.makePropertyReference(source.getEntityRef(), "ID", "ID"), alias, "ID"),
							factory.makeConstantExpression(ValueType.Int, String.valueOf(hiddenId)));
			IWhereClause where = statement.getWhereClause();
			// An existing condition is kept: "n.NodeID > 0" becomes "n.NodeID > 0 AND n.NodeID <>
			// 2".
			if (where != null && where.isDefined()) {
				condition = factory.makeBinaryExpression(ExpressionKind.And, where.getExpression(), condition);
			}
			// Every other clause of the statement is passed through unchanged.
			return factory.makeSelectStatement(statement.getSelectClause(), statement.getFromClause(),
					factory.makeWhereClause(condition), statement.getGroupBy(), statement.getOrderBy(), unions,
					statement.getWiths(), statement.getReturn(), statement.getTag());
		}
	}

	/** Runs the query under the limitation, initialized by a host that serves the context's catalog. */
	private static List<String> limitedRows(String swql, LimitationAddon addon) throws Exception {
		QueryExecutionContext context = context(addon, null);
		// Initialization must come before the query runs, since onInitialize builds the parser and
		// factory.
		addon.initialize(new IServiceHost() {
			@Override
			public <S> S getServiceType(Class<S> serviceType) {
				return serviceType.cast(context.getDataProviderCatalog());
			}
		});
		return rows(swql, context);
	}

	@Test
	void limitationKeepsOnlySomeRowsAtEntityAndStorageLevel() throws Exception {
		String swql = "SELECT n.NodeID, n.Caption FROM Test.Node n WHERE n.NodeID > 0 ORDER BY n.NodeID";
		// Hiding node 2 leaves nodes 1 and 3 with their captions, still ordered by NodeID.
		assertEquals(List.of("1,web01", "3,edge-rtr"), limitedRows(swql, new HideNode(2)));
		// At storage level node 3 is hidden, leaving nodes 1 and 2.
		assertEquals(List.of("1,web01", "2,core-rtr"), limitedRows(swql, HideNode.atStorageLevel(3)));

		// a condition built on a blank entity path is refused as an invalid argument, not as a denied access
		InvalidArgumentException blank = assertThrows(InvalidArgumentException.class,
				() -> ParseTreeFacade.makeSwqlExpressionFactory(null).makeEntityExpression("", "ID"));
		// The exception carries the InvalidArgument code.
		assertEquals(ErrorCode.InvalidArgument.getValue(), blank.getErrorCode());
	}
}
