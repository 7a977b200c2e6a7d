package com.telletix.data.query.expressions;

/**
 * Describes function types in query tree.
 * 
 */
public enum FunctionExpressionType {
    /**
     * The custom function.
     */
    Custom,
    
	/**
	 * FLOOR function.
	 */
	Floor,
	
    /**
     * Swis Escape function.
     */
    EscapeSwisUriValue,
    
	/**
	 * ABS function.
	 */
	Abs,

	/**
	 * SplitStringToArray function.
	 */
	SplitStringToArray,

	/**
	 * Ceiling function.
	 */
	Ceiling,

	/**
	 * Round function.
	 */
	Round,

	/**
	 * DATEDIFF function - DateInterval, Expression startDate, Expression endDate
	 */
	DateDiff,

	/**
	 * DATEPART function - DateInterval, Expression datetime
	 */
	DatePart,

	/**
	 * GetDate function
	 */
	GetDate,

	/**
	 * GetUtcDate function
	 */
	GetUtcDate,

	/**
	 * DateTime function, Returns a DateTime value from provided values - Year, Month, Day, Hour, Minute, Second
	 */
	DateTime,

	/**
	 * ToString function, Converts DateTime value to a date string using given format.
	 */
	ToString, // ToString(DateTime, Format)

	/**
	 * IsNull function. Returns alternate expression if the first is null.
	 */
	IsNull, // IsNull (expression, expression)

	/**
	 * ToUtc function. Converts datetime value from local time to linearized UTC time
	 */
	ToUtc,

	/**
	 * ToLocal function. Converts datetime value from linearized UTC time to local time
	 */
	ToLocal,

	/**
	 * UriEquals function. Compares two Swis Entity Uri values
	 */
	UriEquals,

	/**
	 * ArrayContains function. Returns true if array contains a give string value
	 */
	ArrayContains,

	/**
	 * ToUpper function. Returns uppercase version of a given string
	 */
	ToUpper,

	/**
	 * ToLower function. Returns lowercase version of a given string
	 */
	ToLower,

	/**
	 * SubString function. Returns substring of the given string
	 */
	SubString, // SubString(input, start index, length). Note that index is 1 based! Both start index and length are optional.

	/**
	 * Concat function. Returns a string composed of concatenating provided strings
	 */
	Concat
}
