/*
 * Represents a named function applied to an ordered list of argument expressions, with an optional
 * type handed to SwqlExpression. Every constructor funnels into the three-argument form, which
 * stores the arguments as a read-only list. writeTo renders the name followed by the
 * comma-separated arguments in parentheses. equals compares the name and the arguments position by
 * position.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IFunctionCallExpression;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.TypeInformation;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FunctionCallExpression extends SwqlExpression implements IFunctionCallExpression {
    private final String _functionName;
    /**
     * Wrapped unmodifiable, so both getters return the same list and callers cannot add or remove
     * arguments through it.
     */
    private final List<SwqlExpression> _parameters;

    @Override
    public String getFunctionName() { 
        return _functionName; 
    }
    
    public List<SwqlExpression> getParametersList() {
        return _parameters;
    }

    @Override
    public Iterable<? extends ISwqlExpression> getParameters() { 
        return _parameters;
    }

    /**
     * Carries no type information: passes null as the type.
     */
    public FunctionCallExpression(String functionName, Iterable<? extends SwqlExpression> parameters) {
        this(functionName, parameters, null);

    }

    public FunctionCallExpression(String functionName, Iterable<? extends SwqlExpression> parameters, TypeInformation type) {
        super(ExpressionKind.FunctionCall, type);
        this._functionName = functionName;
        this._parameters = Collections.unmodifiableList(IterableUtils.toList(parameters));
    }

    /**
     * Varargs form. Calling it with no arguments gives an empty parameter list, which writeTo
     * renders as name().
     */
    public FunctionCallExpression(String functionName, final SwqlExpression... parameters) {
        this(functionName, Arrays.asList(parameters));
    }

    /**
     * Arguments are separated by a comma with no space. For example, MAX with two arguments writes
     * "MAX(", the first argument's text, ",", the second's text, then ")".
     */
    @Override
    public void writeTo(Writer writer) throws IOException {

        writer.write(this.getFunctionName());
        writer.write("(");
        boolean append = false;
        for (SwqlExpression param: _parameters) {
            if (append){
                writer.write(",");
            }
            param.writeTo(writer);
            append = true;
        }
        writer.write(")");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;

        FunctionCallExpression expr = obj instanceof FunctionCallExpression ? (FunctionCallExpression) obj : null;
        if (expr == null) return false;

        boolean ret = super.equals(expr) &&
            this._functionName.equals(expr._functionName) &&
            this._parameters.size() == expr._parameters.size();

        if (ret) {
            for (int i = 0; i < _parameters.size(); i++)
                ret = ret && _parameters.get(i).equals(expr._parameters.get(i));  
        }

        return ret;
    }

    @Override
    public int hashCode() {
        // Mixes the name and argument hashes with a 397 multiply-and-XOR step. The type given to
        // the constructor is not included.
        int result = _functionName != null ? _functionName.hashCode() : 0;
        result = 397*result ^ (_parameters != null ? _parameters.hashCode() : 0);

        return result;
    }

    @Override
    public void accept(ISwqlExpressionVisitor visitor) {
        if (visitor == null) {
            throw new ArgumentNullException("visitor");
        }

        visitor.visit(this);
    }

    @Override
    public <T> T accept(ISwqlExpressionVisitorOfT<T> visitor) {
        if (visitor == null) {
            throw new ArgumentNullException("visitor");
        }

        return visitor.visit(this);
    }


}
