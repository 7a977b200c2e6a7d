package com.telletix.data.query.expressions;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.IQueryExecutionContext;
import com.telletix.data.query.QueryExecutionContext;

import java.util.Map;

/**
 * Provides methods for managing state of aggregate expressions.
 * 
 */
public class AggregateExpressionStateManager {
	/**
	 * Gets a state object for an aggregate expression.
	 * 
	 * @param expr
	 *            The requested aggregate expression.
	 * @return The corresponding state object.
	 */
	public AggregateExpressionState GetState(IAggregateExpression expr) {
		if (expr == null) {
			throw new ArgumentNullException("expr");
		}
		Map<IExpression, AggregateExpressionState> stateMap = getStateMap();
		AggregateExpressionState state = stateMap.get(expr);
		if (state == null) {
			state = new AggregateExpressionState();
			stateMap.put(expr, state);
		}

		return state;
	}

	protected Map<IExpression, AggregateExpressionState> getStateMap() {
		IQueryExecutionContext queryExecutionContext = QueryExecutionContext.getCurrent();
		return queryExecutionContext.getAggregateState();
	}

	public static AggregateExpressionStateManager getInstance() {
		return instance;
	}

	private static final AggregateExpressionStateManager instance = new AggregateExpressionStateManager();
}
