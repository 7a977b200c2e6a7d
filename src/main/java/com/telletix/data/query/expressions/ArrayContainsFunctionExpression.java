/*
 * Evaluates both arguments against a row and yields an Int32 1 when the first value is an array
 * holding an element equal to the second, and 0 otherwise. A DBNull on either side or a non-array
 * first value also yields 0.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.util.TypeInformation;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.ObjectUtils;

import java.lang.reflect.Array;

/**
 * Returns 1 if the array contains the value and 0 otherwise.
 */
public class ArrayContainsFunctionExpression extends BaseFunctionExpression {
	public ArrayContainsFunctionExpression(IExpression arrayExpr, IExpression valueExpr) {
		super(FunctionExpressionType.ArrayContains, TypeInformation.Int32, arrayExpr, valueExpr);
	}

	@Override
	public String getName() {
		return "ArrayContains";
	}

	@Override
	public Object evaluate(IToople row) {
		Object array = _argumentExpressions.get(0).evaluate(row);
		Object value = _argumentExpressions.get(1).evaluate(row);

		// DBNull on either side counts as "not contained" (0), not as a null result.
		if (DBNull.Value.equals(array) || DBNull.Value.equals(value)) {
			return 0;
		}

		if (!array.getClass().isArray()) {
			return 0;
		}
		// Primitive arrays such as int[] cannot be cast to Object[], so they are walked with
		// java.lang.reflect.Array, which boxes each element; for an int[] {1, 2} and a boxed
		// Integer 2, the match is found at index 1.
		if (!(array instanceof Object[])) {
			int length = Array.getLength(array);
			for (int i = 0; i < length; i++) {
				if (ObjectUtils.equals(value, Array.get(array, i))) {
					return 1;
				}
			}
			return 0;
		}
		if (ArrayUtils.contains((Object[])array, value)) {
			return 1;
		}
		return 0;
	}
}
