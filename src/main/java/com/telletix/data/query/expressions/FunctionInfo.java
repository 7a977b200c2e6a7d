/*
 * Describes a callable function by its name, inverse name and passthrough flag. Subclasses build
 * the function expression from its arguments and work out the return type from the argument types.
 * The setters are protected, so only subclasses set these values, either through the
 * three-argument constructor or after using the empty one.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.util.TypeInformation;

/*
* Contains metadata about defined function.
*/
public abstract class FunctionInfo {
	// Function name, for example "Abs"
	private String name;

	// Inverse function name
	private String inverseName;

	// True if function supports passthrough.
	private boolean supportsPassthrough;

	/**
	 * Leaves both names null and passthrough false, for subclasses that assign them later through
	 * the protected setters.
	 */
	protected FunctionInfo(){}

	protected FunctionInfo(final String name, final String inverseName, final boolean supportsPassthrough) {
		this.setName(name);
		this.setInverseName(inverseName);
		this.setSupportsPassthrough(supportsPassthrough);
	}

	public abstract IFunctionExpression create(
			final IExpressionFactory expressionFactory, 
			final Iterable<? extends IExpression> arguments, 
			final TypeInformation expectedOutputType);

	public abstract TypeInformation getReturnType(
			final Iterable<TypeInformation> argumentTypes);

	public String getName() {
		return this.name;
	}

	protected void setName(String name) {
		this.name = name;
	}

	public String getInverseName() {
		return this.inverseName;
	}

	protected void setInverseName(String name) {
		this.inverseName = name;
	}

	public boolean getSupportsPassthrough() {
		return supportsPassthrough;
	}

	protected void setSupportsPassthrough(final boolean supportsPassthrough) {
		this.supportsPassthrough = supportsPassthrough;
	}
}
