/*
 * Represents one sort item of an ORDER BY clause: an expression and a sort direction, which
 * defaults to ascending. writeTo emits the expression followed by a space and ASC or DESC.
 * Equality requires matching base state, equal expressions and the same direction.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.ArgumentOutOfRangeException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IOrderByColumn;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.swql.SortDirection;
import com.telletix.data.util.ArgumentCheck;

import java.io.IOException;
import java.io.Writer;

public class OrderByColumn extends SwqlExpression implements IOrderByColumn {
	private final SwqlExpression _expression;
	private final SortDirection _sortDirection;
	
	@Override
	public ISwqlExpression getExpression() {
		return _expression;
	}
	
	public SwqlExpression getExpressionFull() {
		return _expression;
	}
	
	@Override
	public SortDirection getSortDirection() {
		return _sortDirection;
	}

	public OrderByColumn(SwqlExpression expression) {
		this(expression, SortDirection.Ascending);
	}

	public OrderByColumn(SwqlExpression expression, SortDirection direction) {
		super(ExpressionKind.OrderByItem);
		ArgumentCheck.notNull(expression, "expression");
		_expression = expression;

		// The direction is stored as given; an enum value other than Ascending or Descending is
		// only rejected later, when writeTo turns it into text.
		_sortDirection = direction;
	}
	
	@Override
	boolean referencesEntity(String path) {
		if (_expression != null) {
			if (_expression.referencesEntity(path))
				return true;
		}

		return super.referencesEntity(path);
	}
	
	@Override
	public void writeTo(Writer writer) throws IOException {
		
		_expression.writeTo(writer);
		
		// If the expression writes itself as Name and the direction is Descending, the output is
		// Name DESC.
		writer.write(" " + GetSortDirectionString(_sortDirection));
		
		
	}
	
	/**
	 * Maps a direction to its SWQL keyword and throws ArgumentOutOfRangeException for any other
	 * enum value, so an unsupported direction fails when the column is written rather than when it
	 * is built.
	 */
	private static String GetSortDirectionString(SortDirection sort) {
		switch (sort) {
		case Ascending:
			return "ASC";
		case Descending:
			return "DESC";
		default:
			throw new ArgumentOutOfRangeException("sort");
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		OrderByColumn expr = obj instanceof OrderByColumn ? (OrderByColumn) obj
				: null;
		if (expr == null)
			return false;
		return super.equals(expr) && _expression.equals(expr._expression)
				&& _sortDirection == expr._sortDirection;
	}
	
	@Override
	public int hashCode() {
		// Multiplication binds before XOR, so the result is the expression hash times 397, XOR-ed
		// with the direction's hash.
		return (_expression != null ? _expression.hashCode() : 0) * 397
				^ _sortDirection.hashCode();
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
