/*
 * Wraps a schema function element so that its expression is built by a Spring bean named by the
 * element's type name. DataProvider.registerFunctions sets the application context first and then
 * the element, because setFunctionInfo looks the bean up at once. Registration stops there if the
 * bean is missing or cannot be an IFunctionExpression. The return type is fixed at that point and
 * is reported whatever the argument types.
 */
package com.telletix.data.addons;

import com.telletix.data.InvalidOperationException;
import com.telletix.data.entity.schemamodel.IFunctionElement;
import com.telletix.data.query.expressions.FunctionInfo;
import com.telletix.data.query.expressions.IExpression;
import com.telletix.data.query.expressions.IExpressionFactory;
import com.telletix.data.query.expressions.IFunctionExpression;
import com.telletix.data.util.TypeHelper;
import com.telletix.data.util.TypeInformation;

import org.springframework.context.ApplicationContext;

/**
 * Implementation of function info class for use with data providers
 *
 */
class DataProviderFunctionInfo extends FunctionInfo {

	/**
	 * Resolved from the element's return type name and returned unchanged by getReturnType.
	 */
	private TypeInformation _returnType;

	/**
	 * The bean's class as the context reports it; it is passed as the first bean argument in
	 * create.
	 */
	private Class<?> _functionType;

	private String _typeName;
	
	private ApplicationContext applicationContext;
	/**
	 * Instantiates a new instance of the class, used to set the ApplicationContext
	 */
	public DataProviderFunctionInfo() {
		// NO-OP
	}
	
	
	/**
	 * Sets the function info element for reference
	 * @param functionElement The IFunctionElement to reference
	 */
	public void setFunctionInfo(final IFunctionElement functionElement) {
		setName(functionElement.getName());
		setInverseName(functionElement.getInverse());
		setSupportsPassthrough(functionElement.supportsPassthrough());
		_typeName = functionElement.getTypeName();

		// Checked before getType, so an unknown name fails with a message naming both the bean and
		// the function.
		if (!applicationContext.containsBean(functionElement.getTypeName())) {
			throw new InvalidOperationException(String.format("The bean %s was not found for function %s",
					functionElement.getTypeName(), functionElement.getName()));
		}
		_functionType = applicationContext.getType(functionElement.getTypeName());

		// Rejects the bean here, so the cast at the end of create is not the first place a wrong
		// type shows up.
		if (!applicationContext.isTypeMatch(functionElement.getTypeName(), IFunctionExpression.class)) {
			throw new UnsupportedOperationException(String.format("Function %s is implemented by %s, which does not implement the %s interface",
					functionElement.getName(), _functionType, IFunctionExpression.class));
		}

		this._returnType = TypeHelper.getDataType(functionElement.getReturnTypeName());
	}
	
	/**
	 * Create creates a function expression for the function info
	 */
	@Override
	public IFunctionExpression create(IExpressionFactory factory,
									  Iterable<? extends IExpression> arguments,
									  TypeInformation resultType) {
		if (!applicationContext.containsBean(_typeName)) {
			throw new InvalidOperationException(String.format("The bean %s was not found for function %s",
					_typeName, getName()));
		}

		// The explicit arguments are the function type, this call's arguments and the stored
		// return type, handed to the bean definition in place of its own. The resultType parameter
		// is not used.
		Object bean = applicationContext.getBean(_typeName, new Object[] {_functionType, arguments, _returnType });

		if (bean == null) {
			throw new InvalidOperationException(String.format("Error loading function bean [%s]", _functionType.getName()));
		}

		return (IFunctionExpression) bean;
	}

	/**
	 * Gets the TypeInformation for the function
	 */
	@Override
	public TypeInformation getReturnType(Iterable<TypeInformation> argumentTypes) {
		// argumentTypes is ignored.
		return _returnType;
	}
	
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

}
