/*
 * Represents a named query parameter, with an optional type, written as the name prefixed with an
 * at sign. The name must be non-empty, and equality combines the base comparison with an exact
 * string match on the name.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IParameterExpression;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.util.TypeInformation;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang.StringUtils;

public class ParameterExpression extends SwqlExpression implements IParameterExpression {
	private final String name;

	public ParameterExpression(String name) {
		this(name, null);
	}

	public ParameterExpression(String name, TypeInformation type) {
		super(ExpressionKind.Parameter, type);

		// Both null and empty names are rejected, and both raise ArgumentNullException.
		if (StringUtils.isEmpty(name)) {
			throw new ArgumentNullException("name");
		}

		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void writeTo(Writer writer) throws IOException {
		// For a parameter named max the output is @max.
		writer.write("@");
		writer.write(name);
	}

	@Override
	public boolean equals(Object obj) {
		// Routes to the typed overload below; an object that is not a ParameterExpression becomes
		// null, which that overload turns into false.
		return equals(obj instanceof ParameterExpression ? (ParameterExpression) obj : null);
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

	public boolean equals(ParameterExpression other) {
		if (other == null) {
			return false;
		}

		if (this == other) {
			return true;
		}

		return super.equals(other) && StringUtils.equals(other.name, name);
	}

	@Override
	public int hashCode() {
		// Mixes the base hash with the name hash, the same two parts that equals compares.
		return super.hashCode() * 397 ^ (name != null ? name.hashCode() : 0);
	}
}
