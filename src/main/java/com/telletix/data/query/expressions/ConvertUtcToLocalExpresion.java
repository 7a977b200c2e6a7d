/*
 * Converts a date-time or string argument to the system default time zone, keeping the same
 * instant. Construction rejects any argument type other than DateTime and String. Evaluation
 * returns DBNull for DBNull input and falls back to the Unix epoch when the helper cannot parse a
 * string.
 */
package com.telletix.data.query.expressions;

import com.telletix.data.ArgumentException;
import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.IToople;
import com.telletix.data.util.DateTimeHelper;
import com.telletix.data.util.TypeInformation;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/**
 * Converts given input to local time if possible. If not, returns the Unix epoch (00:00 1/1/1970 UTC) in the system default time zone.
 */
public class ConvertUtcToLocalExpresion extends BaseFunctionExpression {
	public ConvertUtcToLocalExpresion(IExpression input) {
		super(FunctionExpressionType.ToLocal, TypeInformation.DateTime, input);
		if (input == null) {
			throw new ArgumentNullException("input");
		}
		if (input.getType() != TypeInformation.DateTime && input.getType() != TypeInformation.String)
			throw new ArgumentException("input instanceof not a datetime");
	}

	@Override
	public String getName() {
		return "ToLocal";
	}
	
	@Override
	public Object evaluate(IToople row) {
		Object dateObj = _argumentExpressions.get(0).evaluate(row);
		// DBNull is tested first, before any cast or toString call on the value.
		if (DBNull.Value.equals(dateObj)) {
            return DBNull.Value;
        }
		else if (dateObj instanceof ZonedDateTime) {
			// For example, 12:00Z on a system zoned UTC+2 becomes 14:00+02:00, which is the same
			// instant.
			return ((ZonedDateTime) dateObj).withZoneSameInstant(ZoneId.systemDefault());
		} else {
			// Other values, such as strings, are read through their toString form.
			ZonedDateTime dateTime = DateTimeHelper.parse(dateObj.toString());
			if(null != dateTime) {
				return dateTime.withZoneSameInstant(ZoneId.systemDefault());
			} else {
				return Instant.ofEpochMilli(0).atZone(ZoneId.systemDefault());
			}
		}
	} 
}
