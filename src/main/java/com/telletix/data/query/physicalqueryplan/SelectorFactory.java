/*
 * Builds the Selector that pairs a variable reference with the expression that computes its value,
 * choosing the expression by the reference's kind. MakeSelector checks both arguments for null and
 * then delegates to MakeSelectorInternal.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.query.expressions.ColumnExpression;
import com.telletix.data.query.expressions.Expression;
import com.telletix.data.query.expressions.ExpressionFactory;
import com.telletix.data.query.expressions.FieldExpression;
import com.telletix.data.query.expressions.IFunctionRegistry;
import com.telletix.data.query.logicalqueryplan.ColumnVarRef;
import com.telletix.data.query.logicalqueryplan.ComputedVarRef;
import com.telletix.data.query.logicalqueryplan.VarRef;
import com.telletix.data.util.ArgumentCheck;

final class SelectorFactory {
    private SelectorFactory() {
    }

    static Selector MakeSelector(final VarRef varRef, final IFunctionRegistry functionRegistry) {
        ArgumentCheck.notNull(varRef, "varRef");
        ArgumentCheck.notNull(functionRegistry, "functionRegistry");

        return MakeSelectorInternal(varRef, functionRegistry);
    }

    private static Selector MakeSelectorInternal(final VarRef varRef, final IFunctionRegistry functionRegistry) {
        switch (varRef.getKind())
        {
            case Column:
            {
                // A column reference reads its column directly, with the reference's type
                // information.
                return new Selector(varRef, new ColumnExpression(((ColumnVarRef) varRef).getColumn(), varRef.getTypeInformation()));
            }
            case Computed:
            {
                // A computed reference has its own expression tree converted with the function
                // registry, the only place the registry is used.
                final Expression expression = ExpressionFactory.makeExpression(((ComputedVarRef) varRef).getExpression(), functionRegistry);
                return new Selector(varRef, expression);
            }
            case SetOp:
            {
                // A set-operation reference is resolved by its full name through a
                // FieldExpression.
                return new Selector(varRef, new FieldExpression(varRef.getFullName(), varRef.getTypeInformation()));
            }
        }

        // Kinds not handled by a case above end here.
        throw new UnsupportedOperationException(String.format("Unsupported varref kind %s", varRef.getKind()));
    }
}
