/*
 * Registers a function name as pass-through with a fixed return type. The constructor resolves the
 * given class to type information once, and the return-type query hands that back whatever the
 * arguments are. Building an expression from this entry is refused with an exception.
 */
package com.telletix.data.addons;

import com.telletix.data.query.expressions.FunctionInfo;
import com.telletix.data.query.expressions.IExpression;
import com.telletix.data.query.expressions.IExpressionFactory;
import com.telletix.data.query.expressions.IFunctionExpression;
import com.telletix.data.util.TypeHelper;
import com.telletix.data.util.TypeInformation;

import org.apache.commons.lang.NotImplementedException;

/** Type used to indicate the required return type for registered pass-through functions
 * without inheriting provider specific implementations.
 * 
 *
 */
public class PassthroughStubFunctionInfo extends FunctionInfo {

	final private TypeInformation _returnType;
	
	public  PassthroughStubFunctionInfo(String name, boolean passthrough, Class<?> returnType) {	
		super(name, null, passthrough);
		_returnType = TypeHelper.getTypeInformation(returnType);
	}
	
	@Override
	public IFunctionExpression create(final IExpressionFactory factory, final Iterable<? extends IExpression> arguments, TypeInformation returnType)
	{
		// Throws on every call, so callers may use this entry only for its name, its pass-through
		// flag and its return type.
		throw new NotImplementedException(String.format("This function '%s' is just an entry to indicate support for pass-through.  This should never be called", getName()));		
	}
	
	@Override
	public TypeInformation getReturnType(Iterable<TypeInformation> arguments)
	{
		// The argument types are ignored, so the same value comes back for any call.
		return _returnType;
	}


}
