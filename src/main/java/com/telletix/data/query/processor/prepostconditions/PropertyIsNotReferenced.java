/*
 * Throws ParserException when an EntityExpression's resolved property has the name given to the
 * constructor. Matching uses String.equals, so it is case-sensitive. Expressions without a
 * PropertyRef, or whose PropertyRef has no property, pass.
 */
package com.telletix.data.query.processor.prepostconditions;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.ParserException;
import com.telletix.data.swql.ast.DefaultSwqlExpressionVisitor;
import com.telletix.data.swql.ast.EntityExpression;

public class PropertyIsNotReferenced extends DefaultSwqlExpressionVisitor {

   private final String propertyName;

   public PropertyIsNotReferenced(final String propertyName) {
      super();
      // A null name is rejected up front, since equals against null would silently match nothing.
      if (propertyName == null) {
         throw new ArgumentNullException("propertyName");
      }
      this.propertyName = propertyName;
   }

   public void visit(final EntityExpression entityExpression) {
      // Children are visited first, so a nested reference is reported before its parent.
      super.visit(entityExpression);
      if (entityExpression.getPropertyRef() != null &&
            entityExpression.getPropertyRef().getProperty() != null &&
            entityExpression.getPropertyRef().getProperty().getName().equals(this.propertyName)) {
         throw new ParserException(String.format("%s property is still referenced by %s",
               this.propertyName, entityExpression.toString()));
      }
   }

}
