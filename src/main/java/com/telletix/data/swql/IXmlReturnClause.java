package com.telletix.data.swql;

/** RETURN XML clause */
public interface IXmlReturnClause extends IReturnClause {
}
