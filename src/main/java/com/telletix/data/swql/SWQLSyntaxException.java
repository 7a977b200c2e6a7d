/*
 * Unchecked exception for SWQL syntax errors, with the usual message and cause constructors.
 */
package com.telletix.data.swql;

public class SWQLSyntaxException extends RuntimeException
	{
	private static final long serialVersionUID = 1L;

	public SWQLSyntaxException()
		{
		}

	public SWQLSyntaxException(String message)
		{
		super(message);
		}

	public SWQLSyntaxException(Throwable cause)
		{
		super(cause);
		}

	public SWQLSyntaxException(String message, Throwable cause)
		{
		super(message, cause);
		}

	/**
	 * Only errmsg and cause reach the superclass; line and pos are not kept.
	 */
	public SWQLSyntaxException(String errmsg, int line, int pos, Throwable cause)
		{
		super(errmsg, cause);
		}
	}
