package com.telletix.data.query;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Allow mentioning the system arguments in one place.
 */
public class SystemEntityArguments
{
	private SystemEntityArguments() { }
	
	/**
	 * The list of system-level entity arguments.
	 */
	private static final List<String> systemArguments = Collections.unmodifiableList(Arrays.asList("nolock"));
	
	/**
	 * The list of system-level entity arguments.
	 * @return The list of system arguments.
	 */
	public static List<String> getArguments()
	{
		return systemArguments;
	}
}
