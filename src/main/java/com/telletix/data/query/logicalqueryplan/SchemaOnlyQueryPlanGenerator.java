/*
 * Builds a one-node query plan that lists a statement's column schema instead of its data.
 */
package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.swql.ReturnFormat;
import com.telletix.data.swql.ast.JsonReturnClause;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.XmlReturnClause;

public class SchemaOnlyQueryPlanGenerator {
    public static QueryPlan generateQueryPlan(SelectStatement selectStatement) {
        // Only XML or JSON return clauses change the format; any other clause, including none,
        // keeps ReturnFormat.Default.
        ReturnFormat returnFormat = ReturnFormat.Default;
        if (selectStatement.getReturn() instanceof XmlReturnClause ||
                selectStatement.getReturn() instanceof JsonReturnClause)
            returnFormat = selectStatement.getReturn().getFormat();

        QuerySchemaEnumerationOp op = new QuerySchemaEnumerationOp(selectStatement);
        Node node = new Node(op);

        // The plan's root is a single node wrapping the schema enumeration op.
        return new QueryPlan(node, false, returnFormat);
    }
}
