/*
 * Binds one named verb of an entity to its VerbExecutor, an optional target instance and an
 * argument array. Callers must pass arguments through setParameters before invoke. Invoke then
 * hands the instance and arguments to the executor and keeps its result.
 */
package com.telletix.data.verb;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.InvalidOperationException;

public class VerbExecutorContext {
	private Object[] _unpackagedParameters;
	private Object _returnValue;
	private VerbExecutor _executor;
	private Object _instance;
	private String _name;
	private String _entityName;

	public String getEntityName() {
		return _entityName;
	}

	public String getName() {
		return _name;
	}

	public Object getObjectInstance() {
		return _instance;
	}

	public void setObjectInstance(Object objInstance)
	{
		this._instance = objInstance;
	}

	public VerbExecutorContext( VerbExecutor executor, String entityName, String verbName ) {
		this(executor, entityName, verbName, null);
	}

	/**
	 * Rejects a null verb name, entity name or executor; the instance may be null, which is what
	 * the three-argument constructor passes.
	 */
	public VerbExecutorContext( VerbExecutor executor, String entityName, String verbName, Object instance ) {
		if ( verbName == null ) {
			throw new ArgumentNullException("verbName", "verbName must not be null");
		}
		if ( entityName == null ) {
			throw new ArgumentNullException("entityName", "entityName must not be null");
		}
		if ( executor == null )
			throw new ArgumentNullException("executor", "executor must not be null");

		_name = verbName;
		_entityName = entityName;
		_executor = executor;
		_instance = instance;
	}

	public Object invoke() throws Throwable {
		// Enforces the required call order: without setParameters the executor would be handed a
		// null argument array.
		if ( _unpackagedParameters == null )
			throw new InvalidOperationException( "UnpackageParameters must be called before Invoke" );

		_returnValue = _executor.invoke( _instance, _unpackagedParameters );

		return _returnValue;
	}

	public Class<?>[] getParameterTypes() {
		return _executor.getArgumentTypes();
	}

	/**
	 * Only null is rejected, so an empty array is accepted and a verb with no arguments takes a
	 * zero-length array.
	 */
	public void setParameters(Object[] parameters) {
		if ( parameters == null )
			throw new ArgumentNullException("parameters", "Verb Execution requires an array of parameters");

		_unpackagedParameters = parameters;
	}

}
