/*
 * Represents the assignment of a value to a named parameter, written as the name, an equals sign
 * and the value's own text. The constructor limits the value to constant or parameter expressions
 * by checking its expression kind.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentException;
import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IParameterValueExpression;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.swql.ValueType;

import java.io.IOException;
import java.io.Writer;

public class ParameterValueExpression extends SwqlExpression implements
		IParameterValueExpression {
	
	private final String name;
	
	private final SwqlExpression value;
	

	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public ISwqlExpression getValue() {
		return value;
	}

	/**
	 * Package-level constructor that uses an empty name and a NULL-typed constant value, which
	 * passes the kind check in the main constructor.
	 */
	ParameterValueExpression() {
		this("", new ConstantExpression(ValueType.NULL, null));
	}

	
	public ParameterValueExpression(String name, SwqlExpression expression) {
		super(ExpressionKind.ParameterValue);

		if (name == null) {
			throw new ArgumentNullException("name");
		}

		// The check goes by the kind the expression reports, so any expression of kind Constant or
		// Parameter is accepted and every other kind is rejected with ArgumentException.
		if (expression.getExpressionKind() != ExpressionKind.Constant
				&& expression.getExpressionKind() != ExpressionKind.Parameter) {
			throw new ArgumentException(
					"Only constant and parameter expressions are allowed at this time");
		}  
		
		this.name = name;
		this.value = expression;
	}

	@Override
	public void writeTo(Writer writer) throws IOException {
		// No spaces are added: with name limit and a parameter value named max, the output is
		// limit=@max.
		writer.write(name);
		writer.write("=");
		
		value.writeTo(writer);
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
