package com.telletix.data.swql;

/** RETURN JSON clause */
public interface IJsonReturnClause extends IReturnClause {
}
