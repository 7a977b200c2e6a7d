package com.telletix.data.addons;

import com.telletix.data.query.expressions.FunctionInfo;
import com.telletix.data.query.expressions.IExpression;
import com.telletix.data.query.expressions.IExpressionFactory;
import com.telletix.data.query.expressions.IFunctionExpression;
import com.telletix.data.util.TypeInformation;

import org.apache.commons.lang.NotImplementedException;

/**
 * Function information for a function whose return type is computed by a ReturnTypeEvaluator from the argument types.
 *
 */
public class FunctionInfoReturnTypeEvaluator extends FunctionInfo {
	private final ReturnTypeEvaluator _returnTypeEvaluator;

	/**
	 * Constructor initializing the function information and sets the return typr evaluator
	 * 
	 * @param name The name of the function.
	 * @param supportsPassthrough Value indicating whether the function supports passthrough.
	 * @param returnTypeEvaluator Return TypeEvaluator instance
	 */
	public FunctionInfoReturnTypeEvaluator(String name, final boolean supportsPassthrough,
			final ReturnTypeEvaluator returnTypeEvaluator) {
		super(name, null, supportsPassthrough);
		_returnTypeEvaluator = returnTypeEvaluator;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IFunctionExpression create(final IExpressionFactory factory, final Iterable<? extends IExpression> arguments,
									  final TypeInformation resultType) {
		throw new NotImplementedException(String.format("This function '%s' instanceof just an entry to indicate support for pass-through.  This should never be called",
						this.getName()));
	}

	/**
	 * Gets the TypeInformation for this function.
	 */
	@Override
	public TypeInformation getReturnType(final Iterable<TypeInformation> argumentTypes) {
		return _returnTypeEvaluator.evaluate(this, argumentTypes);
	}
}
