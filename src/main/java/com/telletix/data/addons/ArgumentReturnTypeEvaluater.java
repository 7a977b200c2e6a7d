/*
 * Picks a function's return type by returning the argument type at a zero-based position fixed at
 * construction.
 */
package com.telletix.data.addons;

import com.telletix.data.ArgumentException;
import com.telletix.data.query.expressions.FunctionInfo;
import com.telletix.data.util.TypeInformation;

public class ArgumentReturnTypeEvaluater implements ReturnTypeEvaluator {
	private final int argumentIndex;

	public ArgumentReturnTypeEvaluater() {
		// Defaults to the first argument's type.
		this(0);
	}

	public ArgumentReturnTypeEvaluater(final int argumentIndex) {
		this.argumentIndex = argumentIndex;
	}

	@Override
	public TypeInformation evaluate(final FunctionInfo functionInfo, final Iterable<TypeInformation> argumentTypes) {

		int count = 0;
		for (final TypeInformation typeInformation : argumentTypes) {
			// Counts positions while walking, since an Iterable has no index access; index 2
			// returns the third type.
			if (count == argumentIndex)
				return typeInformation;
			count++;
		}

		// Reached on empty input, too few types, or a negative index.
		throw new ArgumentException(String.format("Supplied argumentTypes didn't produce a type at index %d", argumentIndex));
	}
}
