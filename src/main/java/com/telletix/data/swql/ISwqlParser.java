package com.telletix.data.swql;

import com.telletix.data.ParserException;

public interface ISwqlParser {
    /**
     * Throws exceptions on parsing errors
     *
     * @param query SWQL query string
     * @return parsed query
     *
     * @throws com.telletix.data.ParserException in case of lexical and grammar errors
     */
    IQueryExpr parse(String query) throws ParserException;

    /**
     * Parse single logical expression (like "Alias.Property = 1").
     *
     * Throws exceptions on parsing errors.
     *
     * @param text SWQL logical expression text
     * @return parsed expression
     * @throws com.telletix.data.ParserException in case of lexical and grammar errors
     */
    ISwqlExpression parseLogicalExpression(String text) throws ParserException;
}
