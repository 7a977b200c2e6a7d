/*
 * Represents a RETURN JSON clause whose only data is the return format held by the ReturnClause
 * base. It writes as RETURN JSON followed by the format's string form, and two clauses are equal
 * when the base comparison succeeds and their formats are the same value.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IJsonReturnClause;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.swql.ReturnFormat;

import java.io.IOException;
import java.io.Writer;

public class JsonReturnClause extends ReturnClause implements IJsonReturnClause {

	public JsonReturnClause(ReturnFormat returnFormat) {
		super(ExpressionKind.ReturnJson, returnFormat);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (this == obj) {
			return true;
		}

		JsonReturnClause expr = obj instanceof JsonReturnClause ? (JsonReturnClause) obj
				: null;
		if (expr == null)
			return false;

		// The format is compared with == in addition to the base comparison.
		return super.equals(expr) && this.returnFormat == expr.returnFormat;
	}

	@Override
	public int hashCode() {
		return (super.hashCode() * 397) ^ this.returnFormat.hashCode();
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

	@Override
	public void writeTo(Writer writer) throws IOException {
		// The format is inserted through %s, so its toString decides the text, and a trailing
		// space is always written after it.
		writer.write(String.format("RETURN JSON %s ", this.returnFormat));
	}

}
