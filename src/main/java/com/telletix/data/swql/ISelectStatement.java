package com.telletix.data.swql;

/** SWQL select statement */
public interface ISelectStatement extends ISwqlExpression
	{
	/** SELECT TOP COLS */
	ISelectClause getSelectClause();

	/** FROM EXPR */
	IFromClause getFromClause();

	/** WHERE EXPRESSION */
	IWhereClause getWhereClause();

	/** GROUP BY STATEMENT */
	IGroupByClause getGroupBy();

	/** ORDER BY STATEMENT */
	IOrderByClause getOrderBy();

	/** UNION CLAUSE */
	Iterable<? extends IUnionClause> getUnions();

	/** WITH CLAUSE */
	Iterable<? extends IWithClause> getWiths();

	/** RETURN CLAUSE */
	IReturnClause getReturn();

	/** Return optional tag value token  */
	String getTag();
	}
