/*
 * Looks up a verb's execution context and parameter types by entity and verb name.
 */
package com.telletix.data.verb;

public interface IVerbCache {

	public VerbExecutorContext getVerbContext(String entity, String verb);

	public Class<?>[] getParameters(String entity, String verb);

}
