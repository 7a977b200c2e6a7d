/*
 * Walks a SWQL expression tree and throws ParserException for an EntityExpression whose
 * PropertyRef kind is neither StorageColumn nor ComputedExpression, so computed expressions also
 * pass. Entity expressions under a SourceExpression or an OrderByColumn are skipped by means of
 * two flags set around those subtrees. Each SelectStatement clears the source flag for its own
 * subtree and restores it afterward.
 */
package com.telletix.data.query.processor.prepostconditions;

import com.telletix.data.ParserException;
import com.telletix.data.swql.ast.DefaultSwqlExpressionVisitor;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.OrderByColumn;
import com.telletix.data.swql.ast.PropertyRefKind;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SourceExpression;

/**
 * Tests that all EntityExpressions, except those in Source statement
 * or ORDER BY position, have a StoragePropertyRef object.
 */
public class AllEntityExpressionsHaveStoragePropertyRefs extends DefaultSwqlExpressionVisitor {

   private boolean inSource;
   private boolean inOrderBy;

   public void visit(final EntityExpression entityExpression) {
      if (!this.inSource && !this.inOrderBy) {
         // Every checked expression must already carry a PropertyRef, because its kind is read
         // without a null test.
         if (entityExpression.getPropertyRef().getKind() != PropertyRefKind.StorageColumn &&
               entityExpression.getPropertyRef().getKind() != PropertyRefKind.ComputedExpression) {
            throw new ParserException(String.format("EntityExpression %s does not have a StoragePropertyRef assigned.",
                  entityExpression.toString()));
         }
      }
   }

   /**
    * The flag is set to false on exit rather than restored, and SelectStatement does not touch it,
    * so entity expressions in a subquery inside an ORDER BY column are skipped as well.
    */
   public void visit(OrderByColumn sortColumn) {
      this.inOrderBy = true;
      super.visit(sortColumn);
      this.inOrderBy = false;
   }

   public void visit(final SourceExpression source) {
      this.inSource = true;
      super.visit(source);
      this.inSource = false;
   }

   public void visit(final SelectStatement statement) {
      boolean wasInSource = this.inSource;
      this.inSource = false;
      super.visit(statement);
      this.inSource = wasInSource;
   }
}
