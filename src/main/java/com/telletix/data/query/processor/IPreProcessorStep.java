/*
 * A single preprocessing pass over a select statement, with condition hooks around its process
 * call.
 */
package com.telletix.data.query.processor;

import com.telletix.data.swql.ast.SelectStatement;

public interface IPreProcessorStep {
    void checkPreConditions(SelectStatement processedStatement);

    SelectStatement process(SelectStatement statement);

    void checkPostConditions(SelectStatement processedStatement);
}
