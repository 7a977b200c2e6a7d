package com.telletix.data.swql;

/** Indicates limitation ID parameter in  WITH LIMITATION(id) clause */
public interface IWithLimitationClause extends IWithClause
	{
	/**
	 * Limitation ID
	 */
	int getLimitationID();
	}
