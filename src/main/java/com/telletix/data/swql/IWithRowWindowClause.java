package com.telletix.data.swql;

/** Defines a row window  in ORDER BY clause */
public interface IWithRowWindowClause extends IWithClause
	{
	/** Top row */
	ISwqlExpression getFromRowNumber();

	/** Bottom row, may be null */
	ISwqlExpression getToRowNumber();

	/** Whether the WITH TOTALROWS keyword is set */
	boolean getWithTotalRows();
	}
