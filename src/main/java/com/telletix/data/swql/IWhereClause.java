package com.telletix.data.swql;

/** SWQL WHERE clause */
public interface IWhereClause extends ISwqlExpression
	{
	/** Explicit where criterion if exists */
	boolean isDefined();

	/** Expression from WHERE clause */
	ISwqlExpression getExpression();
	}
