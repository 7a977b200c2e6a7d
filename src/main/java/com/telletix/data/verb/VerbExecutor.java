package com.telletix.data.verb;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.ArgumentOutOfRangeException;
import com.telletix.data.InvalidOperationException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds a verb to a public method of a class by name; ensureCached resolves the method once and
 * every invoke reuses it.
 */
public class VerbExecutor {
	
	private static Logger _log = LoggerFactory.getLogger( VerbExecutor.class );
	private String _codebehind;
	private String _methodname;
	private Class<?> _class;
	private Method _method;
	private Class<?>[] _parameterTypes;
	private Class<?> _returnType;
	private Boolean _initialized;
	private String _verbName;

	public VerbExecutor( String verbName, String methodName, String codeBehind, Class<?> type) {
		if ( methodName == null ) {
			throw new ArgumentNullException("methodName", "methodName must not be null");
		}
		if ( codeBehind == null )
			throw new ArgumentNullException("codeBehind", "codeBehind must not be null");

		_class = type;
		_methodname = methodName;
		_verbName = verbName;
		_codebehind = codeBehind;
		_initialized = false;
	}

	/*
	 * Resolves the implementing method and its parameter types once
	 */
	public void ensureCached( VerbExecutorContext verbExecContext ) {
		
		// Once resolved, later calls return here without checking the context, so a null context
		// is rejected only on the first call.
		if ( _initialized ) return;
		
		if ( verbExecContext == null )
			throw new ArgumentNullException( "verbExecContext", "verbExecContext cannot be null" );

		_method = getMethod( _class, _methodname );
		_parameterTypes = _method.getParameterTypes();

		_initialized = true;
	}

	public String getCodebehind() {
		return _codebehind;
	}

	/**
	 * Unlike the other getters this is not guarded, so it returns null until ensureCached has run.
	 */
	public Class<?>[] getArgumentTypes() {
		return _parameterTypes;
	}

	public Integer getArgumentCount() {
		if ( !_initialized) return 0;
		return _parameterTypes.length;
	}

	public Class<?> getReturnType() {
		if ( _initialized)
			return _returnType;
		return null;
	}

	public Class<?> getClassType() {
		if ( _initialized)
			return _class;
		return null;
	}

	public Method getMethodHost() {
		if ( _initialized)
			return _method;
		return null;
	}

	public Class<?> getArgumentType( int argumentIndex ) {
		if ( !this._initialized ) return null; // not yet ready to provide this
		// Example: with three parameters, indexes 0 to 2 are valid and the message reports 2; with
		// none, every index throws and the message reports 0.
		if ( (argumentIndex < 0) || (argumentIndex >= _parameterTypes.length) ) {
			Integer max = 0;
			if ( _parameterTypes.length > 0 )
				max = _parameterTypes.length - 1;
			throw new ArgumentOutOfRangeException("argumentIndex", String.format("Argument must be between 0 and %d", max));
		} else {
			return _parameterTypes[argumentIndex];
		}
	}

	/**
	 * use reflection to run the method in the codebehind class
	 * @param hostInstance instance the method is invoked on
	 * @param parameters array of parameters
	 * @return return value from the method (null if a void)
	 * @throws Throwable the cause thrown by the invoked method
	 */
	public Object invoke( Object hostInstance, Object[] parameters ) throws Throwable {
		if ( !_initialized )
			throw new InvalidOperationException( "UnpackageParameters must be called before Invoke" );
		if ( parameters == null )
			throw new ArgumentNullException( "parameters", "Invoke parameters must not be null" );

		// Unwrapping the reflection wrapper lets callers catch the exception the verb method
		// itself threw.
		try {
			return _method.invoke( hostInstance, parameters );
		} catch ( InvocationTargetException ex ) {
			throw ex.getCause();
		}
	}

	/**
	 * validate method name and codebehind are the same
	 * @param methodName
	 * @param codeBehind
	 * @return
	 */
	public Boolean isEquivelent( String methodName, String codeBehind ) {
		if ( methodName == null )
			throw new ArgumentNullException( "methodName", "methodName must not be null");
		if ( codeBehind == null )
			throw new ArgumentNullException("codeBehind", "codeBehind must not be null");

		// The method name matches ignoring case, but the codebehind must match exactly.
		return (_methodname.equalsIgnoreCase(methodName) && _codebehind.equals(codeBehind));
	}

	/**
	 * helper to get MethodInfo
	 */
	private Method getMethod( Class<?> targetClass, String methodName ) {

		// search for the first public method with this name
		for (Method method : targetClass.getMethods()) {
			if (methodName.equals(method.getName()))
				return method;
		}
		_log.error("Cannot find method '{}' in class '{}' ", methodName, targetClass.getName() );
		throw new VerbExecutorException(String.format("Unable to find implementation for verb %s", _verbName) ); 
	}
}
