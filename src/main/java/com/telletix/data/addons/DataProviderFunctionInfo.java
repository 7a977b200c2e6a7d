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

	private TypeInformation _returnType;

	private Class<?> _functionType;
	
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
		new DataProviderFunctionInfo(functionElement);
	}
	
	/**
	 * Creates a new instance of the class based on the function element
	 * 
	 * @param functionElement the IFunctionElement to reference
	 */
	public DataProviderFunctionInfo(final IFunctionElement functionElement) {
		super(functionElement.getName(), functionElement.getInverse(), functionElement.supportsPassthrough());

		if (!applicationContext.containsBean(functionElement.getTypeName())) {
			throw new InvalidOperationException(String.format("The bean %s was not found for function %s",
					_functionType.getName()));
		}

		if (!applicationContext.isTypeMatch(functionElement.getTypeName(), _functionType)) {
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
		if (!applicationContext.containsBean(_functionType.getName())) {
			throw new InvalidOperationException(String.format("The bean %s was not found for function %s",
					_functionType.getName()));
		}

		Object bean = applicationContext.getBean(_functionType.getName(), new Object[] {_functionType, arguments, _returnType });

		if (bean == null) {
			throw new InvalidOperationException(String.format("Error loading function bean [%s]", _functionType.getName()));
		}

		IFunctionExpression functionExpression = (IFunctionExpression) bean;
		return functionExpression;
	}

	/**
	 * Gets the TypeInformation for the function
	 */
	@Override
	public TypeInformation getReturnType(Iterable<TypeInformation> argumentTypes) {
		return _returnType;
	}
	
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

}
