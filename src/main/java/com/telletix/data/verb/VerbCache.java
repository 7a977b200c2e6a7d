package com.telletix.data.verb;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.ArgumentOutOfRangeException;
import com.telletix.data.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.context.ApplicationContext;

public class VerbCache implements IVerbCache {

	private final Lock _lock = new ReentrantLock();
	private Map<String, VerbExecutor> _verbs = null;
	private ApplicationContext applicationContext;

	
	/**
	 * Caches information about a resource verb
	 * @param entity - entity name that owns this verb
	 * @param verb - the verb name
	 * @param methodName - the method name on the class that implements this verb
	 * @param codeBehind - the bean name of the class that implements this verb
	 */
	public void registerVerb(String entity, String verb, String methodName, String codeBehind) {
		if ( StringUtils.isNullOrEmpty(entity) )
			throw new ArgumentNullException("entity", "Entity must not be null or empty");
		if ( StringUtils.isNullOrEmpty(verb) )
			throw new ArgumentNullException("verb", "Verb must not be null or empty");
		if ( StringUtils.isNullOrEmpty(methodName) )
			throw new ArgumentNullException("methodName", "methodName must not be null or empty");
		if ( StringUtils.isNullOrEmpty(codeBehind) )
			throw new ArgumentNullException("codeBehind", "codeBehind must not be null or empty");
		// entity names cannot have commas
		if ( entity.indexOf( ',' ) >= 0 )
			throw new ArgumentOutOfRangeException("entity", "Entity contains invalid characters");
		VerbExecutor foundVerb = null;
		_lock.lock();
		try {
			// add if doesn't exist
			if ( _verbs == null ) 
				_verbs = new HashMap<String, VerbExecutor>();
			// make a mapping key
			String key = entity.trim() + "," + verb.trim();
			
			if ( _verbs.containsKey(key) ) {
				// check to be sure it is the same
				foundVerb = _verbs.get(key);
				if ( !foundVerb.isEquivelent(methodName, codeBehind) ) {
					// remove it
					_verbs.remove(key);
					foundVerb = null;
				}
			} 
			
			if ( foundVerb == null ) {
			    // create a new one from the bean's class
				Object bean = applicationContext.getBean(codeBehind);
				if (bean == null)
				    throw new VerbExecutorException(String.format("Unable to create instance of %s for verb %s.%s", codeBehind, entity, verb));
				foundVerb = new VerbExecutor(verb, methodName, codeBehind, bean.getClass());
				_verbs.put(key, foundVerb);
			}
		}
		finally{
			_lock.unlock();
		}
	}
			
    @Override
    public VerbExecutorContext getVerbContext(String entity, String verb) {
		if ( entity == null )
			throw new ArgumentNullException("entity", "Entity must not be null");
        if ( verb == null )
        	throw new ArgumentNullException("verb", "Verb must not be null");
		// entity names cannot have commas
		if ( entity.indexOf( ',' ) >= 0 )
			throw new ArgumentOutOfRangeException("entity", "Entity has invalid characters");
 		String key = entity.trim() + "," + verb.trim();
		VerbExecutor executor = null;
		_lock.lock();
		if ( _verbs != null && _verbs.containsKey(key) ) {
			executor = _verbs.get(key);
		}
		_lock.unlock();
		if ( executor == null ) {
			throw new VerbExecutorException("Verb " + entity + "." + verb + ": Not found");
		}
		// now ensure cached code
		VerbExecutorContext context = new VerbExecutorContext(executor, entity, verb);
		executor.ensureCached(context);
		
		// create an instance of the object needed for it
		Object instance = applicationContext.getBean(executor.getCodebehind());
		if ( instance == null ) 
			throw new VerbExecutorException("Unable to create instance of Verb " + executor.getCodebehind());

		// set instance
		context.setObjectInstance(instance);
		
		return context;
	}

	@Override
	public Class<?>[] getParameters(String entity, String verb) {
		VerbExecutorContext context =getVerbContext(entity, verb);
		return context.getParameterTypes();
	}

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}
}
