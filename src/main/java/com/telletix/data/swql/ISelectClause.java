package com.telletix.data.swql;

/** SWQL SELECT clause */
public interface ISelectClause extends ISwqlExpression
	{
	/** Specify whether DISTINCT keyword is set  */
	boolean isDistinct();

	/** Specify whether TOP is defined */
	boolean isTopDefined();

	/** Optional TOP statement */
	ITopExpression getTop();

	/** Selected columns, including the expanded asterisk */
	Iterable<? extends IColumnExpression> getColumns();

	/** Returns index of column with supplied alias or -1 if not found */
	int indexOf(String alias);

	/** Finds column with supplied alias */
	IColumnExpression getItemWithAlias(String alias);
	}
