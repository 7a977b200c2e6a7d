/*
 * Throws ParserException at the first EntityExpression reached that already has a PropertyRef. No
 * context flags are kept, so sources and ORDER BY columns are checked too.
 */
package com.telletix.data.query.processor.prepostconditions;

import com.telletix.data.ParserException;
import com.telletix.data.swql.ast.DefaultSwqlExpressionVisitor;
import com.telletix.data.swql.ast.EntityExpression;

/**
 * Tests that all EntityExpressions do not have a PropertyRef object.
 */
public class NoEntityExpressionsHavePropertyRefs extends DefaultSwqlExpressionVisitor {

   /**
    * Because super is not called, children of an entity expression are not visited.
    */
   public void visit(final EntityExpression entityExpression) {
      if (entityExpression.getPropertyRef() != null) {
         throw new ParserException(String.format("EntityExpression %s has a PropertyRef assigned when it should not.",
               entityExpression.toString()));
      }
   }
}
