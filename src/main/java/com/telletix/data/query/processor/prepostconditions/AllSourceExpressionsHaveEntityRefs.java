/*
 * Throws ParserException for a SourceExpression that has no EntityRef. Its children are visited
 * first, so any source reached inside them is reported before the enclosing one.
 */
package com.telletix.data.query.processor.prepostconditions;

import com.telletix.data.ParserException;
import com.telletix.data.swql.ast.DefaultSwqlExpressionVisitor;
import com.telletix.data.swql.ast.SourceExpression;

public class AllSourceExpressionsHaveEntityRefs  extends DefaultSwqlExpressionVisitor {

   public void visit(final SourceExpression source) {
      super.visit(source);
      if (source.getEntityRef() == null) {
         throw new ParserException(String.format("SourceExpression %s does not have an EntityRef assigned.",
               source.toString()));
      }
   }
}
