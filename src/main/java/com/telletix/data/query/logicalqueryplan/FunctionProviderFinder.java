/*
 * Walks a SWQL expression tree and gathers the name of every function call it meets, returning the
 * names as a case-insensitive sorted set.
 */
package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.IDataProviderCatalog;
import com.telletix.data.swql.ast.DefaultSwqlExpressionVisitor;
import com.telletix.data.swql.ast.FunctionCallExpression;
import com.telletix.data.swql.ast.SwqlExpression;

import java.util.TreeMap;

//
// This visitor collects the names of all functions called in an expression
//
	public class FunctionProviderFinder extends DefaultSwqlExpressionVisitor
	{
		protected FunctionProviderFinder()
		{
		}

		/**
		 * Case-insensitive ordering makes "Sum" and "SUM" one key, and TreeMap.put on an existing
		 * key replaces only the value, so the first spelling met is the one returned.
		 */
		final TreeMap<String, String> functionNames = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

		public static Iterable<String> findFunctions(IDataProviderCatalog catalog, SwqlExpression expression)
		{
			if (catalog == null)
			{
				throw new ArgumentNullException("catalog");
			}

			if (expression == null)
			{
				throw new ArgumentNullException("expression");
			}

			// A fresh finder per call keeps names from one expression out of another's result.
			FunctionProviderFinder finder = new FunctionProviderFinder();
			expression.accept(finder);

			return finder.functionNames.keySet();
		}

		@Override
		public void visit(FunctionCallExpression function)
		{
			this.functionNames.put(function.getFunctionName(), function.getFunctionName());
			// The name is recorded before handing the call on to the base visitor, which continues
			// the traversal from here.
			super.visit(function);
		}
	}
