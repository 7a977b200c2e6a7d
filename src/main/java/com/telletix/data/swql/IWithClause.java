package com.telletix.data.swql;

/** Base WITH clause */
public interface IWithClause extends ISwqlExpression
	{
	}
