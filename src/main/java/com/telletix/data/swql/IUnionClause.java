package com.telletix.data.swql;

/** SWQL UNION clause */
public interface IUnionClause extends ISwqlExpression
{
	ISelectStatement getSelect();

	/** Whether the union is distinct (no ALL keyword) */
	boolean isDistinct();
}
