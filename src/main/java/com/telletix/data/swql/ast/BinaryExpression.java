/*
 * Two-operand SWQL node whose ExpressionKind is the operator itself, holding non-null left and
 * right operands and a flag that negates the whole comparison. writeTo renders "(left op right)",
 * taking the operator symbol from TypeHelper and prefixing "NOT " when negated. Select operands,
 * and the right operand of In or NotIn, are sent to writeWithParen. Entity references, equality
 * and hashing all cover both operands, and visitors receive this node.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IBinaryExpression;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.util.TypeInformation;

import java.io.IOException;
import java.io.Writer;

/** Describes a binary expression. It is always written enclosed in parentheses,
 *  for example "(1 + 2)", so nested expressions keep their evaluation order.
 *
 */

public class BinaryExpression extends SwqlExpression implements IBinaryExpression {

    /***
     * Specifies the left argument of the binary expression.
     */

    public ISwqlExpression getLeft() {
        return _lhs;
    }

    public ISwqlExpression getRight() {
        return _rhs;
    }

    public SwqlExpression getLeftFull() { return _lhs; }

    public SwqlExpression getRightFull() { return _rhs;  }


    /**
     * Both operands are guaranteed non-null by the constructor checks.
     */
    private final SwqlExpression _lhs;
    private final SwqlExpression _rhs;
    private final boolean _negate;

    /***
     * Binary expression constructor
     */
    public BinaryExpression(ExpressionKind oper, SwqlExpression left, SwqlExpression right) {
        this(oper, left, right, false, null);
    }

    public BinaryExpression(ExpressionKind oper, SwqlExpression left, SwqlExpression right, boolean negate) {
        this(oper, left, right, negate, null);
    }

    public BinaryExpression(ExpressionKind oper, SwqlExpression left, SwqlExpression right, boolean negate, TypeInformation type) {
        // The operator kind goes to the base first. The null checks below run after that call.
        super(oper, type);

        // A missing operand raises ArgumentNullException naming the parameter, so later code can
        // dereference _lhs and _rhs without checks.
        if(left == null)
            throw new ArgumentNullException("left");
        if(right == null)
            throw new ArgumentNullException("right");

        this._lhs = left;
        this._rhs = right;
        this._negate = negate;
    }


    /***
     * Negated comparison such as:
     *
     *     WHERE Name NOT LIKE 'Foo%'
     */
    public boolean getNegate() {
        return _negate;
    }

    /***
     * Writes formatted expression output as source code to the provided writer.
     */
    @Override
    public void writeTo(Writer writer) throws IOException {
        // NOT sits outside the parentheses, so a negated node renders as "NOT (" followed by left,
        // the operator symbol, right and ")".
        if (getNegate()) {
            writer.write("NOT ");
        }
        writer.write("(");

        // A Select-kind left operand is handed to writeWithParen instead of writing itself
        // directly.
        if (this._lhs.getExpressionKind() == ExpressionKind.Select) {
            writeWithParen(writer, _lhs);
        } else {
            this._lhs.writeTo(writer);
        }
        // The symbol comes from this node's own kind, with a single space on each side.
        writer.write(" " + TypeHelper.getOperatorSymbol(getExpressionKind()) + " ");
        // The right operand goes to writeWithParen for In or NotIn, whatever the operand's kind,
        // and also for any Select operand.
        if (getExpressionKind() == ExpressionKind.In || getExpressionKind() == ExpressionKind.NotIn
            || this._rhs.getExpressionKind() == ExpressionKind.Select) {
            writeWithParen(writer, _rhs);
        } else {
            this._rhs.writeTo(writer);
        }
        writer.write(")");
    }

    /*
     * (non-Javadoc)
     * @see com.telletix.data.swql.ast.SwqlExpression#referencesEntity(java.lang.String)
     */
    @Override
    boolean referencesEntity(String path) {
        // True when either operand references the path. The left operand is checked first, and a
        // match there skips the right.
        if (this._lhs.referencesEntity(path) || this._rhs.referencesEntity(path))
             {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
             {
            return false;
        }

        BinaryExpression expr = obj instanceof BinaryExpression ? (BinaryExpression) obj : null;
        if (expr == null)
             {
            return false;
        }

        // Equal only when the base state, both operands in the same order and the negate flag all
        // match. Swapped operands therefore compare unequal.
        return super.equals(obj) && this._lhs.equals(expr._lhs) && this._rhs.equals(expr._rhs)
              && this._negate == expr._negate;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier accumulation. The negate flag adds 443 or 449, so otherwise
        // equal nodes that differ only in negation hash differently.
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((_lhs == null) ? 0 : _lhs.hashCode());
        result = prime * result + ((_rhs == null) ? 0 : _rhs.hashCode());
        result = prime * result + (_negate ? 443 : 449);
        return result;
    }


    @Override
    public void accept(ISwqlExpressionVisitor visitor) {
        // A null visitor fails before dispatch.
        if (visitor == null)
            throw new ArgumentNullException("visitor");
        visitor.visit(this);
    }

    @Override
    public <T> T accept(ISwqlExpressionVisitorOfT<T> visitor) {
        if (visitor == null)
            throw new ArgumentNullException("visitor");
        return visitor.visit(this);
    }

}
