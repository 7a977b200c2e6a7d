/*
 * Requires each checked expression to have a result type other than TypeInformation.Void, and
 * throws ParserException otherwise. Each override visits the node's children through super before
 * checking the node itself, so the check runs bottom-up and the deepest void expression is the one
 * reported. Eight expression kinds are checked. Sources and select statements only manage the
 * inSource flag, and node types without an override here, such as the case expressions, are not
 * checked themselves.
 */
package com.telletix.data.query.processor.prepostconditions;

import com.telletix.data.ParserException;
import com.telletix.data.swql.ast.AggregateExpression;
import com.telletix.data.swql.ast.BinaryExpression;
import com.telletix.data.swql.ast.ColumnExpression;
import com.telletix.data.swql.ast.ConstantExpression;
import com.telletix.data.swql.ast.DefaultSwqlExpressionVisitor;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.FunctionCallExpression;
import com.telletix.data.swql.ast.ParameterExpression;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SourceExpression;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.swql.ast.UnaryExpression;
import com.telletix.data.util.TypeInformation;

/**
 * Checks that expressions have a non-Void result type; EntityExpressions
 * in Source position are skipped.
 */
public class AllExpressionsHaveResultTypes extends DefaultSwqlExpressionVisitor {

   private boolean inSource;

   @Override
   public void visit(final SourceExpression source) {
      this.inSource = true;
      super.visit(source);
      this.inSource = false;
   }

   /**
    * A subquery inside a source still has its entity expressions checked, because the flag is
    * cleared for the statement and the outer value is restored afterward.
    */
   @Override
   public void visit(final SelectStatement statement) {
      boolean wasInSource = this.inSource;
      this.inSource = false;
      super.visit(statement);
      this.inSource = wasInSource;
   }

   /**
    * Uses reference comparison against TypeInformation.Void, and the message embeds the
    * expression's toString so the failing node can be identified.
    */
   private void checkResultType(final SwqlExpression expr) {
      if (expr.getResultType() == TypeInformation.Void) {
         throw new ParserException(String.format("Expression %s still has void type", expr.toString()));
      }
   }

   @Override
   public void visit(AggregateExpression aggregateExpression) {
      super.visit(aggregateExpression);
      this.checkResultType(aggregateExpression);
   }

   @Override
   public void visit(BinaryExpression binary) {
      // Example: for a + b where b is still Void, super visits b first, so the exception names b
      // rather than the whole binary expression.
      super.visit(binary);
      this.checkResultType(binary);
   }

   @Override
   public void visit(ColumnExpression column) {
      super.visit(column);
      this.checkResultType(column);
   }

   @Override
   public void visit(ConstantExpression literal) {
      super.visit(literal);
      this.checkResultType(literal);
   }

   /**
    * Children are still visited in source position; only this node's own type check is skipped
    * there.
    */
   @Override
   public void visit(EntityExpression entityExpression) {
      super.visit(entityExpression);
      if (!this.inSource) {
         this.checkResultType(entityExpression);
      }
   }

   @Override
   public void visit(FunctionCallExpression function) {
      super.visit(function);
      this.checkResultType(function);
   }

   @Override
   public void visit(ParameterExpression parameter) {
      super.visit(parameter);
      this.checkResultType(parameter);
   }

   @Override
   public void visit(UnaryExpression unary) {
      super.visit(unary);
      this.checkResultType(unary);
   }
}
