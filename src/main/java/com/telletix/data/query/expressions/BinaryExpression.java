/*
 * Holds the two operand expressions shared by binary operators; both are checked to be non-null
 * before being assigned, are fixed at construction, and are returned through the interface
 * getters, while the concrete operation is left to subclasses.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.TypeInformation;

public abstract class BinaryExpression extends Expression implements IBinaryExpression {
	protected final Expression lhs;
	protected final Expression rhs;
	
	public BinaryExpression(ExpressionType expressionType, final Expression lhs, final Expression rhs, TypeInformation type) {
		super(type, expressionType);
		ArgumentCheck.notNull(lhs, "lhs");
		ArgumentCheck.notNull(rhs, "rhs");
		this.lhs = lhs;
		this.rhs = rhs;
	}

	@Override
	public IExpression getLeftOperand() {
		return lhs;
	}

	@Override
	public IExpression getRightOperand() {
		return rhs;
	}
}
