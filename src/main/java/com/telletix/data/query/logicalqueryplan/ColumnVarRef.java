package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.swql.IPropertyReference;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.swql.ast.QualifiedName;

/** 
 Class representing a variable reference to a column. It keeps track of the column
 itself, not only of its qualified name.
*/
	public class ColumnVarRef extends VarRef
	{
		/** 
		 Construct a new column reference with the specified column property.
		 
		 <param name="name">Name of the var ref</param>
		 <param name="column">Column referenced by this variable reference. Must not be null.</param>
		 */
		public ColumnVarRef(QualifiedName name, IPropertyReference column)
		{
				super(name, VarRefKind.Column, column.getType(), column);
				ArgumentCheck.notNull(column, "column");
		}

		/** 
		 Column for which this is a variable reference.
		 */
		public IPropertyReference getColumn()
		{
			return getPropertyRef();
		}
	}
