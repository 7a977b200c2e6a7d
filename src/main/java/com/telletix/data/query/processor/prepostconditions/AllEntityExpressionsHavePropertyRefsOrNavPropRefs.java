/*
 * Walks a SWQL expression tree and throws ParserException when an EntityExpression outside a
 * source has neither a PropertyRef nor a NavigationPropertyRef. The inSource flag is raised while
 * a SourceExpression's children are visited, which exempts entity expressions there. Each
 * SelectStatement clears the flag for its own subtree and puts the previous value back afterward.
 */
package com.telletix.data.query.processor.prepostconditions;

import com.telletix.data.ParserException;
import com.telletix.data.swql.ast.DefaultSwqlExpressionVisitor;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SourceExpression;

public class AllEntityExpressionsHavePropertyRefsOrNavPropRefs extends DefaultSwqlExpressionVisitor {
   private boolean inSource;

   /**
    * Children of the entity expression are not visited, because super is not called.
    */
   public void visit(final EntityExpression entityExpression) {
      if (!this.inSource) {
         if (entityExpression.getPropertyRef() == null && entityExpression.getNavigationPropertyRef() == null) {
            throw new ParserException(String.format("EntityExpression %s does not have a PropertyRef or NavigationPropertyRef assigned.",
                  entityExpression.toString()));
         }
      }
   }

   public void visit(final SourceExpression source) {
      this.inSource = true;
      super.visit(source);
      this.inSource = false;
   }

   /**
    * Restoring the saved value rather than false keeps the exemption for source children that are
    * visited after a subquery nested in that source.
    */
   public void visit(final SelectStatement statement) {
      boolean wasInSource = this.inSource;
      this.inSource = false;
      super.visit(statement);
      this.inSource = wasInSource;
   }
}
