/*
 * Rejects a SourceExpression whose resolved entity is abstract, after visiting the source's
 * children. A source with no resolved entity passes, but getEntityReference() itself must be
 * non-null.
 */
package com.telletix.data.query.processor.prepostconditions;

import com.telletix.data.ParserException;
import com.telletix.data.swql.ast.DefaultSwqlExpressionVisitor;
import com.telletix.data.swql.ast.SourceExpression;

public class NoAbstractEntitiesReferenced extends DefaultSwqlExpressionVisitor {

   public void visit(final SourceExpression source) {
      super.visit(source);
      if (source.getEntityReference().getEntity() != null &&
         source.getEntityReference().getEntity().isAbstract()) {
         throw new ParserException(String.format("SourceExpression %s references an abstract entity.",
               source.toString()));
      }
   }
}
