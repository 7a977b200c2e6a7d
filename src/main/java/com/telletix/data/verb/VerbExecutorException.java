/*
 * Unchecked exception for verb execution failures, optionally wrapping the underlying exception as
 * its cause.
 */
package com.telletix.data.verb;

public class VerbExecutorException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;

	public VerbExecutorException( String message) {
        super(message);
    }

    public VerbExecutorException(String message, Exception innerException ) {
        super(message, innerException);
    }
}
