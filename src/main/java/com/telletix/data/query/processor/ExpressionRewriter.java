/*
 * Builds a copy of an expression tree with some property references replaced. The base duplicator
 * copies every node. Entity expressions whose property ref is a key in the alias map become new
 * expressions built from the mapped value instead.
 */
package com.telletix.data.query.processor;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.swql.ParseTreeDuplicator;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.PropertyRef;
import com.telletix.data.swql.ast.SwqlExpression;

import java.util.Map;

public class ExpressionRewriter extends ParseTreeDuplicator
{


    /**
     * Lookups rely on PropertyRef equality and hashing; keys that do not match are copied
     * unchanged.
     */
    private final Map<PropertyRef, EntityExpression> propertyAliases;

    /**
     * Private, so RewriteExpression, which rejects null arguments, is the only way in.
     */
    private ExpressionRewriter(Map<PropertyRef, EntityExpression> propertyAliases) {
        this.propertyAliases = propertyAliases;
    }

    @Override
    public SwqlExpression visit(EntityExpression entityExpression) {
        if (entityExpression.getPropertyRef() != null &&
                propertyAliases.containsKey(entityExpression.getPropertyRef())) {
            // The mapped expression is wrapped in a new node rather than reused, so the result
            // does not share it.
            return new EntityExpression(propertyAliases.get(entityExpression.getPropertyRef()));
        }
        return super.visit(entityExpression);
    }

    static SwqlExpression RewriteExpression(SwqlExpression expression,
                                            Map<PropertyRef, EntityExpression>  propertyAliases) {
        if (expression  == null) {
            throw new ArgumentNullException("expression");
        }
        if (propertyAliases  == null) {
            throw new ArgumentNullException("propertyAliases");
        }
        ExpressionRewriter rewriter = new ExpressionRewriter(propertyAliases);
        // The result is the duplicated tree, and the input expression is left as it was.
        return expression.accept(rewriter);
    }
}
