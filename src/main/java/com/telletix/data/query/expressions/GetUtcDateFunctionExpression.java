/*
 * Evaluates the GetUtcDate function as the current time at the UTC offset and ignores the tuple;
 * unlike GetDate, its result does not depend on the system default zone.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.query.IToople;
import com.telletix.data.util.TypeInformation;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/**
 * Represents call of the GetUtcDate SQL function.
 * 
 */
public class GetUtcDateFunctionExpression extends BaseFunctionExpression {
	
	@Override
	public String getName() {
		return "GetUtcDate";
	}

	public GetUtcDateFunctionExpression(){
		// Takes no argument expressions and declares DateTime as the result type.
		super(FunctionExpressionType.GetUtcDate, TypeInformation.DateTime);
	}
	
	@Override
	public Object evaluate(IToople tuple) {
		return ZonedDateTime.now(ZoneOffset.UTC); // UTC time
	}
}
