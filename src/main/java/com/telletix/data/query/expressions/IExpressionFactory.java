package com.telletix.data.query.expressions;

import com.telletix.data.util.TypeInformation;

/**
 * Interface which creates query expressions.
 * 
 */
public interface IExpressionFactory {

	/**
	 * Creates scalar expression.
	 * @param value The scalar value.
	 * @param type The type of scalar value.
	 * @return The expression.
	 */
    <T> IScalarExpression<T> makeScalarExpression(T value, TypeInformation type);

	/**
	 * Creates function expression.
	 * @param functionType The function type.
	 * @param resultType The result type.
	 * @param arguments The array of arguments.
	 * @return The expression.
	 */
	IFunctionExpression makeFunctionExpression(FunctionExpressionType functionType, TypeInformation resultType, IExpression ... arguments);

    /**
     * Creates arithmetic expression.
     * @param op The operator.
     * @param left The left expression.
     * @param right The right expression.
     * @param resultType The result type.
     * @return The expression.
     */
    IArithmeticExpression makeArithmeticExpression(Operator op, IExpression left, IExpression right, TypeInformation resultType);

    /**
     * Creates comparison expression.
     * @param comparison The comparison operator.
     * @param left The left operand.
     * @param right The right operand.
     * @return The expression.
     */
    IComparisonExpression makeComparsionExpression(ComparisonKind comparison, IExpression left, IExpression right);

    /**
     * Creates logical expression.
     * @param connector The connector of expression.
     * @param left The left operand.
     * @param right The right operand.
     * @return The expression.
     */
    ILogicalExpression makeLogicalExpression(LogicalConnector connector, IExpression left, IExpression right);

    /**
     * Creates null expression.
     * @return The expression.
     */
    INullExpression makeNullExpression ();
	
    /**
     * Creates text expression.
     * @param op The operator.
	 * @param left The left expression.
	 * @param right The right expression.
	 * @return The expression.
	 */
	ITextExpression makeTextExpression(TextOperator op, IExpression left, IExpression right);

	/**
	 * Creates unary expression.
	 * @param op The operator.
	 * @param operand The operand.
	 * @param type The result type.
	 * @return The expression.
	 */
    IUnaryExpression makeUnaryExpression(UnaryOperator op, IExpression operand, TypeInformation type);

	/**
	 * Creates expression list expression.
	 * @param expressions List of expression nodes.
	 * @param type The type of the list items.
	 * @return The expression.
	 */
	IExpressionListExpression makeExpressionList (Iterable<IExpression> expressions, TypeInformation type);

    /**
     * Creates WhenThen expression node.
     * @param whenExpression when expression node.
     * @param thenExpression result expression node.
     * @return The expression node.
     */
    IWhenClause makeWhenClause(IExpression whenExpression, IExpression thenExpression);

    /**
     * Creates Case expression.
     * @param input The input operand expression node.
     * @param whens WhenThen expression nodes.
     * @param elseExpression else case operand expression node.
     * @param type type of case expression.
     * @return The case expression.
     */
    ISimpleCaseExpression makeSimpleCaseExpresion (IExpression input, Iterable<IWhenClause>whens, IExpression elseExpression, TypeInformation type);

    /**
     * Creates Searched Case expression.
     * @param whens WhenThen expression nodes.
     * @param elseExpression else case operand expression node.
     * @param type type of case expression.
     * @return The case expression.
     */
    ISearchedCaseExpression makeSearchedCaseExpresion (Iterable<IWhenClause>whens, IExpression elseExpression, TypeInformation type);
    
    /**
     * Create custom function expression.
     * 
     * @param functionToCastCustomFunction
     *            function define by user.
     * @return The custom function, prior any info being attached.
     */
    IFunctionExpression makeCustomFunction(IFunctionExpression functionToCastCustomFunction);    
}
