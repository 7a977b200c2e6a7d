/*
 * Unchecked exception raised with a message and all collected schema errors, which callers read
 * back as an unmodifiable list.
 */
package com.telletix.data.entity;

import com.telletix.data.util.IterableUtils;

import java.util.Collections;
import java.util.List;

public class EntitySchemaLoadException extends RuntimeException{
	private static final long serialVersionUID = 1L;
	
	final private List<SchemaError> _errorList;

	public List<SchemaError> getErrors(){ 
		return _errorList;
	}
	

	public EntitySchemaLoadException(String msg, Iterable<SchemaError> allErrors) {
		super(msg);
		// The errors are gathered into a list by IterableUtils.toList, and the wrapper makes
		// changes through getErrors fail.
		_errorList = Collections.unmodifiableList(IterableUtils.toList(allErrors));
	}

}
