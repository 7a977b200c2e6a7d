/*
 * Record of one schema problem: a message, code, severity, source location with line and column,
 * and an optional causing exception. All fields are final and set once in the constructor.
 * toString gives a one-line report whose form depends on whether a location is present.
 */
package com.telletix.data.entity;

import org.apache.commons.lang.StringUtils;

public class SchemaError {

	private final String _message;
	private final ErrorCode _errorCode;
	private final SchemaErrorSeverity _severity;
	private final String _sourceLocation;
	private final int _lineNumber;
	private final int _linePosition;
	private final Exception _exception;

	/**
	 * Shorter form for errors with no causing exception; it passes null for the exception.
	 */
	public SchemaError(String message, ErrorCode errorCode, SchemaErrorSeverity severity, String sourceLocation,
			int lineNumber, int linePosition) {
		this(message, errorCode, severity, sourceLocation, lineNumber, linePosition, null);
	}

	public SchemaError(String message, ErrorCode errorCode, SchemaErrorSeverity severity, String sourceLocation,
			int lineNumber, int linePosition, Exception exception) {
		_message = message;
		_errorCode = errorCode;
		_severity = severity;
		_sourceLocation = sourceLocation;
		_lineNumber = lineNumber;
		_linePosition = linePosition;
		_exception = exception;
	}

	public String getMessage() {
		return _message;
	}

	public ErrorCode getErrorCode() {
		return _errorCode;
	}

	public String getSourceLocation() {
		return _sourceLocation;
	}

	public int getLineNumber() {
		return _lineNumber;
	}

	public int getLinePosition() {
		return _linePosition;
	}

	public SchemaErrorSeverity getSeverity() {
		return _severity;
	}

	public Exception getException() {
		return _exception;
	}

	@Override
	public String toString() {
		if (!StringUtils.isEmpty(_sourceLocation)) {
			return String.format("%s: '%s' %d:%d %s", _severity.toString(), _sourceLocation, _lineNumber,
					_linePosition, _message);
		} else {
			return String.format("%s: %s", _severity.toString(), _message);
		}
	}
}
