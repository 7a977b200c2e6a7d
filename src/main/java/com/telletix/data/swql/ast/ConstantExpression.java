/*
 * Holds a literal as its source text plus a ValueType, and widens the type at construction after
 * checking that numeric text parses. Both value constructors run getResultType, which turns
 * out-of-range Int values into Long and every Float into Double. They derive the inferred
 * TypeInformation from that widened type. writeTo renders the value as query text with string
 * quoting, and equality uses the value, the type and the base class. Visitors reach it through the
 * two accept methods.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.ParserException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IConstantExpression;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.swql.ValueType;
import com.telletix.data.util.TypeInformation;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang.StringUtils;

public class ConstantExpression extends SwqlExpression implements IConstantExpression {

    static class ValueInfo {
        public ValueType Type;
        public TypeInformation ResultType;
    }

    /**
     * Returns the widened type, so Float never appears here and Int appears only for values that
     * fit an int.
     */
    public ValueType getType() {
        return _type;
    }

    public String getValue() {
        return _value;
    }

    public TypeInformation getInferredType() {
        return _inferredType;
    }

    private final String _value;
    private final ValueType _type;
    private final TypeInformation _inferredType;


    /***
     * Constant expression constructor
     */
    public ConstantExpression(ValueType type, String value, TypeInformation typeInformation) {
        // The caller's result type goes to the base unchanged, while _inferredType is derived from
        // the widened value type, so the two may differ.
        super(ExpressionKind.Constant, typeInformation);
        this._value = value;
        _type = getResultType(type, value);
        _inferredType = com.telletix.data.util.TypeHelper.getTypeInformation(_type);
    }

    public ConstantExpression(ValueType type, String value) {

        // Here the base result type and _inferredType both come from the widened value type;
        // getResultType parses the text for this call and again two lines below.
        super(ExpressionKind.Constant, com.telletix.data.util.TypeHelper.getTypeInformation(getResultType(type, value)));
        _inferredType = this.getResultType();
        this._type = getResultType(type, value);

        this._value = value;
    }

    /** Widens an Int value that does not fit into an int to Long, and any Float value to Double.
    *  Throws a ParserException if the value cannot be parsed.
    */
    private static ValueType getResultType(ValueType type, String value) {
        ValueType result = type;
        switch (type) {
            case Int:
                try {
                    // Only whether parsing succeeds matters; the parsed number is discarded.
                    Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    //check to see if a long can be parsed from it
                    try {
                        // For '3000000000' parseInt fails and parseLong succeeds, giving Long; for
                        // 'abc' both fail and a ParserException is raised.
                        Long.parseLong(value);
                        result = ValueType.Long;
                        break;
                    } catch (NumberFormatException ex) {
                        throw new ParserException("ConstantExpression.value is not in the correct format. (int, long)");
                    }
                }
                break;
            case Float:
                try {
                    // A parseable Float is always reported as Double, so '1.5' becomes Double;
                    // text that does not parse raises ParserException instead of falling through.
                    Double.parseDouble(value);
                    result = ValueType.Double;
                    break;

                } catch (NumberFormatException ex) {
                    throw new ParserException("ConstantExpression.value is not in the correct format. (float, double)");
                }
            // Other value types, including String and NULL, pass through without parsing.
            default:
                break;
        }
        return result;
    }

    public ConstantExpression(ConstantExpression expression) {
        // Reuses the already widened type, so the value parses again without error and keeps the
        // source's result type.
        this(expression._type, expression._value, expression.getResultType());
    }

    /***
     * Writes formatted expression output as source code to the provided writer.
     *
     */
    @Override
    public void writeTo(Writer writer) throws IOException {
        // Strings are written as N-prefixed literals with embedded single quotes doubled, so
        // O'Brien becomes N'O''Brien'; other non-NULL values are written as is.
        if (_type == ValueType.String) {
            writer.write("N'" + this._value.replace("'", "''") + "'");
        } else if (_type == ValueType.NULL) {
            writer.write("NULL");
        } else {
            writer.write(this._value);
        }
    }

    /***
     * Returns the expression value converted to a string.
     *
     * @return Expression value converted to a string.
     */
    @Override
    public String toString() {
        // Unlike writeTo, strings are returned raw, without quotes.
        if (_type == ValueType.NULL) {
            return "NULL";
        }
        return _value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
             {
            return false;
        }

        ConstantExpression expr = obj instanceof ConstantExpression ? (ConstantExpression) obj : null;
        if (expr == null)
             {
            return false;
        }

        // Equality also requires the base expression parts to be equal; _inferredType is not
        // compared.
        return super.equals(expr) && StringUtils.equals(this._value, expr._value) && this._type == expr._type;
    }

    @Override
    public int hashCode() {
        // Combines only the value and type, both of which equals compares, so equal constants hash
        // alike; the multiplication is applied before the XOR.
        return (_value != null ? _value.hashCode() : 0) * 397 ^ _type.hashCode();
    }

    @Override
    public void accept(ISwqlExpressionVisitor visitor) {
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
