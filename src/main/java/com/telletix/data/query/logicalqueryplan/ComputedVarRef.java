package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.swql.IPropertyReference;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.swql.ast.QualifiedName;
import com.telletix.data.util.TypeInformation;

// Variable reference that references back to an expression, as well as back to the column
// reference to be used during execution.

/** 
 Class representing a variable reference for something that is computed from an expression.
*/
	public class ComputedVarRef extends VarRef
	{
		private final SwqlExpression expression;

		/** 
		 Construct a new computed variable reference

		 <param name="propertyRef">Property reference this computed var reference maps to.</param>
		 <param name="name">Name of the column reference for use in the upper level operations.</param>
		 <param name="expression">Expression used to generate this computed var ref. Must not be null.</param>
		 <param name="typeInformation">TypeInformation describing the type of values contained in
		 column reference.</param>
		 */
		public ComputedVarRef(IPropertyReference propertyRef, QualifiedName name, SwqlExpression expression, TypeInformation typeInformation)
		{
				super(name, VarRefKind.Computed, typeInformation, propertyRef);
				ArgumentCheck.notNull(expression, "expression");

				this.expression = expression;
		}

		/** 
		 Expression from which this is a computed variable reference.
		 */
		public SwqlExpression getExpression()
		{
			return this.expression;
		}
	}
