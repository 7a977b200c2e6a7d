/*
 * Represents the TOP row-limit term of a query: a required count expression plus a flag for
 * percentage mode. Both values are fixed at construction and are used in the query text built by
 * toString and writeTo, in equality and in hashing. The node dispatches itself to both visitor
 * kinds through accept.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.swql.ITopExpression;

import java.io.IOException;
import java.io.Writer;

public class TopExpression extends SwqlExpression implements ITopExpression {

    /**
     * @see ITopExpression#getCount()
     */
    public ISwqlExpression getCount() {
        return _count;
    }
    /**
     * @see ITopExpression#getCount()
     */
    public SwqlExpression getCountFull() {
        return _count;
    }
    private final SwqlExpression _count;

    /**
     * @see ITopExpression#isPercentage()
     */
    public boolean isPercentage() {
        return _isPercentage;
    }

    private final boolean _isPercentage;


    public TopExpression(SwqlExpression count) {
        this(count, false);
    }
    public TopExpression(SwqlExpression count, boolean isPercentage) {
        super(ExpressionKind.Top);
        // A TOP without a count is rejected here, so _count is never null afterwards; equals,
        // hashCode and toString rely on that.
        if (null == count)
            throw new ArgumentNullException("count");
        _count = count;
        _isPercentage = isPercentage;
    }


    /**
     * The source's count node itself is reused, not cloned, so both TopExpressions share one count
     * object.
     */
    public TopExpression(TopExpression expression) {
        this((SwqlExpression) expression.getCount(), expression.isPercentage());
    }

    @Override
    public String toString() {
        // With a count that renders as 10 and the flag set, this yields "TOP 10 PERCENT"; without
        // the flag, it yields "TOP 10".
        return "TOP " + _count + (isPercentage() ? " PERCENT" : "");
    }

    @Override
    public void writeTo(Writer writer) throws IOException {
        writer.write(toString());
    }

    public boolean equals(TopExpression other) {
        if (null == other)
            return false;
        if (this == other)
            return true;
        return (super.equals(other) &&
                other._count.equals(_count) &&
                other._isPercentage == _isPercentage);
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj)
            return false;
        if (this == obj)
            return true;
        if (!(obj instanceof TopExpression))
            return false;
        return equals((TopExpression) obj);
    }


    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes the base hash with the count and then the flag, multiplying by 397 before each XOR
        // so field order affects the result.
        result = (result * 397) ^ _count.hashCode();
        result = (result * 397) ^ (_isPercentage ? 443 : 449); // 443 and 449 are prime numbers
        return result;
    }
    @Override
    public void accept(ISwqlExpressionVisitor visitor) {
        if (null == visitor)
            throw new ArgumentNullException("visitor");
        visitor.visit(this);
    }
    @Override
    public <T> T accept(ISwqlExpressionVisitorOfT<T> visitor) {
        // A null visitor is rejected before dispatch; otherwise the visitor's result for this node
        // is returned unchanged.
        if (null == visitor)
            throw new ArgumentNullException("visitor");
        return visitor.visit(this);
    }
}
