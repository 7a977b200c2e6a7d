/*
 * Evaluates the GetDate function as the current time in the system default zone and ignores the
 * tuple, so each call returns a new value.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.query.IToople;
import com.telletix.data.util.TypeInformation;

import java.time.ZonedDateTime;

/**
 * Represents call of the GetDate SQL function.
 * 
 */
public class GetDateFunctionExpression extends BaseFunctionExpression {
	
	@Override
	public String getName() {
		return "GetDate";
	}

	public GetDateFunctionExpression(){
		// Passes no argument expressions to the base class and declares DateTime as the result
		// type.
		super(FunctionExpressionType.GetDate, TypeInformation.DateTime);
	}
	
	@Override
	public Object evaluate(IToople tuple) {
		return ZonedDateTime.now(); // Local time
	}
}
