/*
 * Collects, case-insensitively, the names of called functions that the catalog finds unknown to
 * the provider or not passthrough-capable, leaving out the post-processed ones. A top-level call
 * counts only when the include-all flag is set, while calls nested in another call always count.
 * Subqueries and binary operands are searched by fresh finders whose names are merged into this
 * set.
 */
package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.IDataProvider;
import com.telletix.data.query.IDataProviderCatalog;
import com.telletix.data.query.expressions.FunctionInfo;
import com.telletix.data.swql.ast.BinaryExpression;
import com.telletix.data.swql.ast.DefaultSwqlExpressionVisitor;
import com.telletix.data.swql.ast.FunctionCallExpression;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.swql.ast.UnionClause;

import java.util.TreeMap;

//
// This visitor collects the names of functions that cannot be passed through to the provider
//
	public class NonPassthroughFunctionFinder extends DefaultSwqlExpressionVisitor
	{
		private final IDataProvider _provider;
		private final IDataProviderCatalog _catalog;
		/**
		 * When false, only calls at a nesting depth above zero are reported; the public entry
		 * point passes false, while binary operands and subqueries outside a union are searched
		 * with true.
		 */
		private final boolean _includeAllNonPassthrough;
		private boolean _inQuery = false;

		protected NonPassthroughFunctionFinder(IDataProvider provider, IDataProviderCatalog catalog, boolean includeAllNonPassthrough)
		{
			_provider = provider;
			_catalog = catalog;
			_includeAllNonPassthrough = includeAllNonPassthrough;
		}

		private int nestedCallStack;

		final TreeMap<String, String> functionNames = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

		// functions that are handled after the query and so never count as non-passthrough
		private static final TreeMap<String, String> postProcessedFunctions = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

		static
		{
			postProcessedFunctions.put("ToUtc", "ToUtc");
			postProcessedFunctions.put("SplitStringToArray", "SplitStringToArray");
		}

		@Override
		public void visit(SelectStatement statement)
		{
			// Only the first select this finder reaches is walked in place; a select met while
			// that walk runs is a subquery and goes to a separate finder.
			if (!_inQuery)
			{
				_inQuery = true;
				super.visit(statement);
				_inQuery = false;
			}
			else
			{
				Iterable<String> nestedFunction;
				// Subqueries under a union clause get the same rule as the top level, so only
				// nested calls count there; other subqueries report every non-passthrough call.
				if (_inUnion)
				{
					nestedFunction = findFunctions(_provider, _catalog, false, statement);
				}
				else
				{
					nestedFunction = findFunctions(_provider, _catalog, true, statement);
				}
				for (String name : nestedFunction)
				{
					this.functionNames.put(name, name);
				}
			}
		}

		private static Iterable<String> findFunctions(IDataProvider provider, IDataProviderCatalog catalog, boolean includeAllNonPassthrough, SwqlExpression expression)
		{
			if (catalog == null)
			{
				throw new ArgumentNullException("catalog");
			}

			if (expression == null)
			{
				throw new ArgumentNullException("expression");
			}

			NonPassthroughFunctionFinder finder = new NonPassthroughFunctionFinder(provider, catalog, includeAllNonPassthrough);
			expression.accept(finder);

			return finder.functionNames.keySet();
		}

		public static Iterable<String> findFunctions(IDataProvider provider, IDataProviderCatalog catalog, SwqlExpression expression)
		{
			return findFunctions(provider, catalog, false, expression);
		}

		/**
		 * The base visitor is not called, so operands are walked only by these include-all
		 * finders; for example, a non-passthrough Foo in Foo(x) = 1 is reported even at top level.
		 */
		@Override
		public void visit(BinaryExpression binary)
		{
			for (String name : findFunctions(_provider, _catalog, true, binary.getLeftFull()))
			{
				this.functionNames.put(name, name);
			}
			for (String name : findFunctions(_provider, _catalog, true, binary.getRightFull()))
			{
				this.functionNames.put(name, name);
			}
		}

		@Override
		public void visit(FunctionCallExpression function)
		{
			if (functionIsNotPassthrough(function))
			{
				this.functionNames.put(function.getFunctionName(), function.getFunctionName());
			}

			// The depth rises around the base visit, so any call reached during it is treated as
			// nested.
			nestedCallStack++;
			super.visit(function);
			nestedCallStack--;

		}

		@Override
		public void visit(UnionClause unionClause)
		{
			_inUnion = true;
			super.visit(unionClause);
			_inUnion = false;
		}

		private boolean functionIsNotPassthrough(FunctionCallExpression function)
		{
			boolean result = false;

			FunctionInfo funcInfo = _catalog.getFunction(_provider, function.getFunctionName());
			// function is unknown to the provider or not supported as passthrough, and not post-processed;
			// nested function calls always count
			if (((funcInfo == null || !funcInfo.getSupportsPassthrough()) && !postProcessedFunctions.containsKey(function.getFunctionName())))
			{
				// For a top-level Foo(Bar(x)) with the flag false and neither function
				// passthrough-capable, Foo is skipped at depth zero, while Bar, reached at depth
				// one, is reported.
				result = _includeAllNonPassthrough || nestedCallStack > 0;
			}

			return result;
		}
		private boolean _inUnion;
	}
