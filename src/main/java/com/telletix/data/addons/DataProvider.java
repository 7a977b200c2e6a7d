package com.telletix.data.addons;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.IServiceHost;
import com.telletix.data.entity.schemamodel.IFunctionElement;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.entity.schemamodel.ISchemaElementLookup;
import com.telletix.data.entity.schemamodel.ISchemaFactory;
import com.telletix.data.entity.schemamodel.ISettingElement;
import com.telletix.data.entity.schemamodel.IStorageElement;
import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.IDataProvider;
import com.telletix.data.query.IToople;
import com.telletix.data.query.expressions.FunctionInfo;
import com.telletix.data.query.expressions.IExpression;
import com.telletix.data.query.expressions.IFunctionRegistry;
import com.telletix.data.swql.IFunctionCallExpression;
import com.telletix.data.swql.ISelectStatement;
import com.telletix.data.swql.IStorageEntityReference;
import com.telletix.data.swql.ISwqlExpression;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.TypeInformation;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * Data provider abstract class that provides allows an easy start.
 * 
 */
public abstract class DataProvider implements IDataProvider {
	private static final Logger log = LoggerFactory.getLogger(DataProvider.class);

	private boolean _initialized;
	private List<? extends IFunctionElement> _functions;

	private	IServiceHost _serviceHost;
	private	ISchemaFactory _schemaFactory;

	private	IFunctionRegistry _functionRegistry;
	@Autowired(required=false)
	private DataProviderInfo _info = new DefaultProviderInfo();
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean supportPassThrough() {
		return false;
	}

	protected IServiceHost getServiceHost() {
		return _serviceHost;
	}
	

	protected ISchemaFactory getSchemaFactory() {
		return _schemaFactory;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public DataProviderInfo getProviderInfo() {
		return _info;
	}
	
	/**
	 * Starts the data provider with the service host.
	 * 
	 * @param serviceHost
	 *            The service host.
	 */
	@Override
	public void start(IServiceHost serviceHost) {
		if (serviceHost == null)
			throw new ArgumentNullException("serviceHost");

		_serviceHost = serviceHost;
		_functionRegistry = serviceHost.getServiceType(IFunctionRegistry.class);

		registerFunctions();
		
		startInternal();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stop() {
		// Clear all schema listeners
		schemaListeners.clear();
	}

	/**
	 * Registers the functions supplied at initialization with the function registry
	 */
	private void registerFunctions() {
		ApplicationContext applicationContext = _serviceHost.getServiceType(ApplicationContext.class);
		for (IFunctionElement functionElement : _functions) {
			DataProviderFunctionInfo functionInfo = new DataProviderFunctionInfo();
			functionInfo.setApplicationContext(applicationContext);
			functionInfo.setFunctionInfo(functionElement);
			_functionRegistry.registerFunction(this, functionInfo);
		}
	}

	/**
	 * Initializes the data provider with schema, settings and functions.
	 * 
	 * @param schemaFactory
	 *            The schema factory.
	 * @param settings
	 *            The settings schema lookup.
	 * @param functions
	 *            The functions schema lookup.
	 */
	@Override
	public void initialize(ISchemaFactory schemaFactory, ISchemaElementLookup<? extends ISettingElement> settings,
			ISchemaElementLookup<? extends IFunctionElement> functions) {

		if (!_initialized) {
			if (settings == null)
				throw new ArgumentNullException("settings");
			if (functions == null)
				throw new ArgumentNullException("functions");

			if (_info instanceof DataProvider.DefaultProviderInfo) {
				log.warn("Using default ProviderInfo. SWIS federation with multiple (j)SWISes on the same host may not work!");
			}

			_initialized = true;
			_functions = IterableUtils.toList(functions);

			_schemaFactory = schemaFactory;

			initializeInternal(settings);
		}
	}

	/**
	 * Initializes the data provider internally.
	 * 
	 * @param settings
	 *            The settings schema lookup.
	 */
	protected abstract void initializeInternal(final ISchemaElementLookup<? extends ISettingElement> settings);

	protected void startInternal() {
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public abstract Iterable<IProperty> getEntityColumns(String entityName);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean tableSupportPassThrough(final String tableName, final Iterable<String> columns) {
		return false;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public boolean entitySupportsFilters(IStorageEntityReference entityRef) {
		return false;
	}
	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public Iterable<IToople> createFilteredRelation(final IStorageEntityReference entityRef,
			final Iterable<IProperty> properties, final IExpression filter) {
		throw new NotImplementedException();
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public abstract Iterable<IToople> createRelation(IStorageEntityReference entityRef, Iterable<IProperty> properties);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Iterable<IToople> createRelation(final ISelectStatement selectStatement,
			final Iterable<FieldMetadata> fieldsMetadata) {
		throw new NotImplementedException();
	}

	/**
	 * This function should be called during initialization to add any functions which can be passed down to your data
	 * provider.
	 * 
	 * @param name
	 */
	protected void addTranslatedFunction(final String name, Class<?> returnType) {
		if (StringUtils.isEmpty(name))
			throw new ArgumentNullException("name", "Function name instanceof not valid");
		
		_functionRegistry.registerFunction(this, new PassthroughStubFunctionInfo(name, true, returnType));
	}

	/**
	 * This function should be called during initialization to add any functions which can be passed down to your data
	 * provider.
	 * 
	 * @param functionInfo
	 */
	protected void addTranslatedFunction(final FunctionInfo functionInfo) {
		if (functionInfo == null)
			throw new ArgumentNullException("functionInfo");

		_functionRegistry.registerFunction(this, functionInfo);
	}

	/**
	 * Translates a function in the case where it is not a stock function.
	 * 
	 * @param functionCall
	 *            The function call to translate.
	 * @return The provided function call.
	 */
	public ISwqlExpression translateFunction(final IFunctionCallExpression functionCall) {
		return functionCall;
	}
	
	/**
	 * Translates the type name to the TypeInformation required for SWIS.
	 * 
	 * @param typeName
	 *            The type name to translate.
	 * @return The TypeInformation for the column.
	 */
	@Override
	public abstract TypeInformation translateType(final String typeName);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean storageSupportsCreate(final IStorageElement storage) {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean storageSupportsUpdate(final IStorageElement storage) {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean storageSupportsDelete(final IStorageElement storage) {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, Object> create(final IStorageElement storage, final Map<String, Object> columns) throws Throwable {
		throw new UnsupportedOperationException("Data provider does not support create operation.");
	}

	@Override
	public void create(final IStorageElement storage, Map<String, Object> keyColumns, final Map<String, Object> columns) {
		throw new UnsupportedOperationException("Data provider does not support create operation.");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update(final IStorageElement storage, final Map<String, Object>[] keyColumnsList,
			final Map<String, Object> columnsToUpdate) {
		throw new UnsupportedOperationException("Data provider does not support update operation.");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void delete(final IStorageElement storage, final Map<String, Object>[] keyColumnsList) {
		throw new UnsupportedOperationException("Data provider does not support delete operation.");
	}

	final class DefaultProviderInfo extends DataProviderInfo {

		public DefaultProviderInfo() {
			try {
				InetAddress localHost = InetAddress.getLocalHost();
				this.identifier = localHost.getCanonicalHostName();
			} catch (final UnknownHostException e) {
				this.identifier = ".";
			}
		}
	}

	private List<ISchemaWatcher> schemaListeners = Collections.synchronizedList(new ArrayList<ISchemaWatcher>());

	@Override
	public void addSchemaWatcher(ISchemaWatcher watcher) {
		this.schemaListeners.add(watcher);
	}

	@Override
	public void removeSchemaWatcher(ISchemaWatcher watcher) {
		this.schemaListeners.remove(watcher);
	}

	protected void fireSchemaChanged() {
		synchronized (this.schemaListeners) {
			for (ISchemaWatcher watcher : this.schemaListeners) {
				watcher.schemaChanged();
			}
		} 
	}
}
