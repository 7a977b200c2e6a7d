package com.telletix.data.swql;

import com.telletix.data.util.TypeInformation;

/** Top-level SWQL expression/statement */
public interface ISwqlExpression
	{
	/** Result type of the expression */
	TypeInformation getResultType();

	/** Expression kind */
	ExpressionKind getExpressionKind();

	/** Visit with visitor */
	<T> T accept(ISwqlExpressionVisitorOfT<T> visitor);

	/** Visit with visitor */
	void accept(ISwqlExpressionVisitor visitor);
	}
