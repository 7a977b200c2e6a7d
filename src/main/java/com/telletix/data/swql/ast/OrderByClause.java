/*
 * Represents a SWQL ORDER BY clause: an unmodifiable list of sort columns and an optional row
 * window clause. The clause counts as defined only when it has at least one column, and writeTo
 * emits nothing otherwise, so the empty instance built by the no-argument constructor writes no
 * text. When written, the columns are separated by commas and the row window, if present, follows
 * after a space. referencesEntity checks each column in turn before the base check.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IOrderByClause;
import com.telletix.data.swql.IOrderByColumn;
import com.telletix.data.swql.ISwqlExpressionVisitor;
import com.telletix.data.swql.ISwqlExpressionVisitorOfT;
import com.telletix.data.swql.IWithRowWindowClause;
import com.telletix.data.util.IterableUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderByClause extends SwqlExpression implements IOrderByClause {
	
	/**
	 * Wrapped as unmodifiable, so callers of getColumnList cannot add or remove columns through
	 * the list it returns.
	 */
	private final List<OrderByColumn> _columns;
	/**
	 * Null when the ordering has no row window; writeTo then stops after the last column.
	 */
	private final WithRowWindowClause _rowWindow;
	

	public List<OrderByColumn> getColumnList() {
		return _columns;
	}
	
	@Override
	public Iterable<? extends IOrderByColumn> getColumns() {
		return _columns;
	}
	
	@Override
	public boolean isDefined() {
		return _columns.size() > 0;
	}
	
	@Override
	public IWithRowWindowClause getRowWindow() {
		return _rowWindow;
	}
	
	public WithRowWindowClause getRowWindowFull() {
		return _rowWindow;
	}

	public OrderByClause() {
		this(new ArrayList<OrderByColumn>());
	}

	

	public OrderByClause(Iterable<OrderByColumn> columns) {
		this(columns, null);
	}

	public OrderByClause(Iterable<OrderByColumn> columns, WithRowWindowClause rowWindowClause) {
		super(ExpressionKind.OrderBy);
		
		_columns = Collections.unmodifiableList(IterableUtils.toList(columns));
		_rowWindow = rowWindowClause;
	}
	
	@Override
	boolean referencesEntity(String path) {
		if (_columns.size() > 0) {
			for (OrderByColumn column : _columns) {
				if (column.referencesEntity(path))
					return true;
			}
		}
		return super.referencesEntity(path);
	}
	
	@Override
	public void writeTo(Writer writer) throws IOException {
		if (!isDefined()) {
			return;
		}
		writer.write("ORDER BY "); 
		
		// Starts false so no separator goes before the first column; with two columns the output
		// is ORDER BY, the first column, a comma and a space, then the second column.
		boolean append = false;
		
		for (OrderByColumn column : _columns) {
			if (append) {
				writer.write(", ");
			}
			column.writeTo(writer);
			append = true;
		}
		
		if (_rowWindow != null) {
			writer.write(" ");
			_rowWindow.writeTo(writer);
		}
	}
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((_columns == null) ? 0 : _columns.hashCode());
		result = prime * result
				+ ((_rowWindow == null) ? 0 : _rowWindow.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if ((obj instanceof OrderByClause) == false)
			return false;
		OrderByClause other = (OrderByClause) obj;
		// The column lists are compared through List.equals, which pairs elements by position, so
		// the same columns in another order make the clauses unequal.
		if (_columns == null) {
			if (other._columns != null)
				return false;
		} else if (!_columns.equals(other._columns))
			return false;
		if (_rowWindow == null) {
			if (other._rowWindow != null)
				return false;
		} else if (!_rowWindow.equals(other._rowWindow))
			return false;
		return true;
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
