/*
 * Models a row-window clause that renders as "WITH ROWS from TO to", with " WITH TOTALROWS"
 * appended when the flag is set. The constructor checks each bound only when it is a constant
 * expression; any other bound is stored without checks. After construction the bounds and flag
 * never change, and they feed text output, visitor dispatch through both accept overloads,
 * equality and hashing.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentException;
import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.swql.IWithRowWindowClause;
import com.telletix.data.swql.ValueType;

import java.io.IOException;
import java.io.Writer;

public class WithRowWindowClause extends WithClause implements IWithRowWindowClause {

    private final SwqlExpression fromRowNumber;
    private final SwqlExpression toRowNumber;
    private final boolean withTotalRows;
    public WithRowWindowClause(SwqlExpression fromRowNumber, SwqlExpression toRowNumber) {
        this(fromRowNumber, toRowNumber, false);
    }

    public WithRowWindowClause(SwqlExpression fromRowNumber,
            SwqlExpression toRowNumber, boolean withTotalRows) {
        super(ExpressionKind.WithRowWindow);

        // Each value stays null unless its bound is a constant, so the ordering check below runs
        // only when both bounds are constants.
        Integer fromValue = null, toValue = null;
        if (fromRowNumber.getExpressionKind() == ExpressionKind.Constant) {
            ConstantExpression fromConstant = (ConstantExpression) fromRowNumber;
            if (fromConstant.getType() != ValueType.Int) {
                throw new ArgumentException("Starting row number must be a number.");
            }
            // Integer.parseInt throws NumberFormatException if the constant's text is not a valid
            // int, for example one past the int range.
            fromValue = Integer.parseInt(fromConstant.getValue());
            if (fromValue <= 0) {
                throw new ArgumentException("Starting row number must be positive.");
            }
        }
        if (toRowNumber.getExpressionKind() == ExpressionKind.Constant) {
            ConstantExpression toConstant = (ConstantExpression) toRowNumber;
            if (toConstant.getType() != ValueType.Int) {
                throw new ArgumentException("Ending row number must be a number.");
            }
            toValue = Integer.parseInt(toConstant.getValue());
            if (toValue <= 0) {
                throw new ArgumentException("Ending row number must be positive.");
            }
        }
        // Equal bounds are allowed, so ROWS 3 TO 3 passes while ROWS 5 TO 3 is rejected.
        if ((fromValue != null) && (toValue != null) && (toValue < fromValue)) {
            throw new ArgumentException("Ending row number must not be less than starting row number.");
        }
        this.fromRowNumber = fromRowNumber;
        this.toRowNumber = toRowNumber;
        this.withTotalRows = withTotalRows;
    }

    public ISwqlExpression getFromRowNumber() {
        return fromRowNumber;
    }

    /**
     * Returns the same field as getFromRowNumber, typed as the concrete SwqlExpression rather than
     * the interface.
     */
    public SwqlExpression getFromRowNumberFull() {
        return fromRowNumber;
    }

    public ISwqlExpression getToRowNumber() {
        return toRowNumber;
    }

    /**
     * Same field as getToRowNumber, exposed as the concrete type.
     */
    public SwqlExpression getToRowNumberFull() {
        return toRowNumber;
    }

    public boolean getWithTotalRows() {
        return withTotalRows;
    }

    @Override
    public void accept(ISwqlExpressionVisitor visitor) {
        if (visitor == null) throw new ArgumentNullException("visitor");

        visitor.visit(this);
    }

    @Override
    public <T> T accept(ISwqlExpressionVisitorOfT<T> visitor) {
        if (visitor == null) throw new ArgumentNullException("visitor");

        return visitor.visit(this);
    }

    /**
     * Bounds render through their own writeTo, so constants 1 and 10 with the flag set produce
     * WITH ROWS 1 TO 10 WITH TOTALROWS.
     */
    @Override
    public void writeTo(Writer writer) throws IOException {
        writer.write("WITH ROWS ");
        fromRowNumber.writeTo(writer);
        writer.write(" TO ");
        toRowNumber.writeTo(writer);
        if (withTotalRows) {
            writer.write(" WITH TOTALROWS");
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;

        // The instanceof test also accepts subclass instances.
        WithRowWindowClause expr = (obj instanceof WithRowWindowClause) ? (WithRowWindowClause)obj : null;

        if (expr == null) return false;

        // Base-class equality is checked first, then both bounds structurally and the flag.
        return super.equals(expr) && this.fromRowNumber.equals(expr.fromRowNumber) &&
                this.toRowNumber.equals(expr.toRowNumber) && this.withTotalRows == expr.withTotalRows;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = result * 397 ^ (fromRowNumber != null ? fromRowNumber.hashCode() : 0);
        result = result * 397 ^ (toRowNumber != null ? toRowNumber.hashCode() : 0);
        // Two different odd constants make the flag change the hash in both states rather than
        // only adding to it when true.
        result = result * 397 ^ (withTotalRows ? 977 : 983);
        return result;
    }
}
