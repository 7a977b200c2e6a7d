/*
 * Represents one JOIN in a SWQL query: a join type, the source being joined, the ON condition and
 * a tag string. The constructor rejects a null source, a source whose kind is not Source, and a
 * null ON condition. writeTo renders the join type through TypeHelper, then the source, then ON
 * and the condition. The tag is not written, but equals and hashCode both include it.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentException;
import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IJoinClause;
import com.telletix.data.swql.ISourceExpression;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.swql.JoinType;

import java.io.IOException;
import java.io.Writer;

public class JoinClause extends SwqlExpression implements IJoinClause {

	private final SourceExpression _identifier;
	private final JoinType _type;
	private final SwqlExpression _onExpression;
	/**
	 * Free-form label carried with the join; the three-argument constructor sets it to the empty
	 * string.
	 */
	private final String _tag;

	public SourceExpression getSourceExpression() {
		return _identifier;
	}

	@Override
	public ISourceExpression getSource() {
		return getSourceExpression();
	}

	public String getTag() {
		return _tag;
	}

	@Override
	public JoinType getType() {
		return _type;
	}

	public SwqlExpression getOnFragmentExpression() {
		return _onExpression;
	}

	@Override
	public ISwqlExpression getOnFragment() {
		return getOnFragmentExpression();
	}

	public JoinClause(SourceExpression identifier, JoinType type,
			SwqlExpression onExpression) {
		this(identifier, type, onExpression, "");
	}

	public JoinClause(SourceExpression identifier, JoinType type,
			SwqlExpression onExpression, String tag) {
		super(ExpressionKind.Join);

		if (identifier == null) {
			throw new ArgumentNullException("identifier");
		}

		// A non-null SourceExpression is also checked by the kind it reports, and any kind other
		// than Source is rejected with ArgumentException.
		if (identifier.getExpressionKind() != ExpressionKind.Source) {
			throw new ArgumentException(
					"Joins can only contain table or subquery expressions.");
		}

		if (onExpression == null) {
			throw new ArgumentNullException("onExpression");
		}

		_type = type;
		_identifier = identifier;
		_onExpression = onExpression;
		_tag = tag;
	}

	@Override
	public void writeTo(Writer writer) throws IOException {
		writer.write(TypeHelper.getJoinString(_type));
		// The source and the ON condition are joined to the text by string concatenation, so their
		// toString output is what gets written, not their writeTo output.
		writer.write(" " + _identifier);
		writer.write(" ON " + _onExpression);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		JoinClause expr = obj instanceof JoinClause ? (JoinClause) obj : null;
		if (expr == null)
			return false;

		return super.equals(expr) && _type == expr._type
				&& _identifier.equals(expr._identifier)
				&& _onExpression.equals(expr._onExpression)
				&& _tag.equals(expr._tag);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Each field is folded in by multiplying the running value by 397 and XOR-ing in the
		// field's hash, so the order of the fields changes the result.
		result = (result * 397)
				^ (_identifier != null ? _identifier.hashCode() : 0);
		result = (result * 397) ^ _type.hashCode();
		result = (result * 397)
				^ (_onExpression != null ? _onExpression.hashCode() : 0);
		result = (result * 397) ^ (_tag != null ? _tag.hashCode() : 0);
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
