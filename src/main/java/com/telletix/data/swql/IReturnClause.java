package com.telletix.data.swql;

/** SWQL RETURN clause */
public interface IReturnClause extends ISwqlExpression
	{
	/** Return format */
	ReturnFormat getFormat();
	}
