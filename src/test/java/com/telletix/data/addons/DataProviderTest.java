/*
 * Starts a table-serving data provider from a schema file inside a Spring context, registers it
 * with a hand-made host, then runs SWQL through QueryProcessor against it. Startup runs once
 * before all tests: Spring builds the schema factory and provider factory, the schema is read and
 * resolved, and the first provider element is created, initialized with its settings and
 * functions, started with the host and put in the host's catalog under its identity. Queries reach
 * rows through the host's catalog, TableProvider's ScanOpFactoryCache and RowScan; function names
 * resolve through the host's function map, which the provider fills when started.
 */
package com.telletix.data.addons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telletix.data.IServiceHost;
import com.telletix.data.InvalidOperationException;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.entity.schemamodel.IProviderElement;
import com.telletix.data.entity.schemamodel.ISchema;
import com.telletix.data.entity.schemamodel.ISchemaElementLookup;
import com.telletix.data.entity.schemamodel.ISchemaFactory;
import com.telletix.data.entity.schemamodel.ISettingElement;
import com.telletix.data.entity.schemamodel.SchemaFactory;
import com.telletix.data.query.BuiltInFunction;
import com.telletix.data.query.DataProviderFactory;
import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.IDataProvider;
import com.telletix.data.query.IDataProviderCatalog;
import com.telletix.data.query.IDataProviderFactory;
import com.telletix.data.query.IQueryResultReader;
import com.telletix.data.query.IToople;
import com.telletix.data.query.IToopleFactory;
import com.telletix.data.query.QueryExecutionContext;
import com.telletix.data.query.ToopleFactory;
import com.telletix.data.query.engine.QueryProcessor;
import com.telletix.data.query.expressions.BaseFunctionExpression;
import com.telletix.data.query.expressions.Expression;
import com.telletix.data.query.expressions.FunctionInfo;
import com.telletix.data.query.expressions.IExpression;
import com.telletix.data.query.expressions.IFunctionExpression;
import com.telletix.data.query.expressions.QueryExpressionFactory;
import com.telletix.data.swql.IQueryExpr;
import com.telletix.data.swql.IStorageEntityReference;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.TypeHelper;
import com.telletix.data.util.TypeInformation;
import com.telletix.data.verb.IVerbCache;

import java.nio.file.Paths;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * A host starts a provider declared in a schema, then runs SWQL calling the provider's function.
 * The provider serves each table named by a setting (rows "ID=Load;...") through ScanOpFactoryCache.
 */
class DataProviderTest {

	/**
	 * Registered as bean test.TableProvider; each setting's key names a table and its value holds
	 * that table's rows.
	 */
	public static class TableProvider extends DataProvider {
		private final ScanOpFactoryCache scans = new ScanOpFactoryCache();

		@Override
		protected void initializeInternal(ISchemaElementLookup<? extends ISettingElement> settings) {
			for (ISettingElement setting : settings) {
				// One scan factory per setting key; a repeated key replaces the earlier factory.
				scans.getScanOpFactories().put(setting.getKey(), new ScanOpFactoryBase() {
					@Override
					public TableScan makeScanOp(IToopleFactory toopleFactory, IProperty[] properties) {
						// Every scan op built by this factory reads the same row text from the
						// captured setting.
						return new RowScan(toopleFactory, properties, setting.getValue());
					}
				});
			}
		}

		@Override
		protected void startInternal() {
			// Registers ToText with a String return type, which the test later reads back through
			// the host.
			addTranslatedFunction("ToText", String.class);
		}

		@Override
		public Iterable<IProperty> getEntityColumns(String entityName) {
			return List.of();
		}

		@Override
		public Iterable<IToople> createRelation(IStorageEntityReference entityRef, Iterable<IProperty> properties) {
			// The cache chooses a factory by the entity reference; with none for that source it
			// throws UnsupportedOperationException, as the Test.Volume query shows.
			return scans.makeScanOperator(new ToopleFactory(), entityRef, IterableUtils.toArray(properties, IProperty.class));
		}

		@Override
		public TypeInformation translateType(String typeName) {
			return TypeHelper.getDataType(typeName);
		}
	}

	/**
	 * Builds every row eagerly from text such as "1=0.5;2=1.25", rows split on ';' and cells on
	 * '='.
	 */
	static class RowScan extends TableScan {
		private final String rows;

		RowScan(IToopleFactory toopleFactory, IProperty[] columns, String rows) {
			super(toopleFactory, columns);
			this.rows = rows;
		}

		@Override
		public Iterator<IToople> iterator() {
			List<IToople> tooples = new ArrayList<>();
			for (String row : rows.split(";")) {
				String[] cells = row.split("=");
				IToople toople = getToopleFactory().makeToopleFromProperties(getReferencedProperties());
				for (FieldMetadata field : getFieldMetadata()) {
					// The ID column takes the cell before '='; any other column takes the one
					// after it, so "2=1.25" gives ID 2 and 1.25 for every other field.
					String cell = cells[field.getName().equals("ID") ? 0 : 1];
					// The text cell is converted to the field's declared type before being stored
					// at its ordinal.
					toople.set(field.getOrdinal(), TypeHelper.changeType(cell, field.getFieldType()));
				}
				tooples.add(toople);
			}
			return tooples.iterator();
		}
	}

	/**
	 * Bean test.Doubled: returns twice its first argument.
	 */
	public static class Doubled extends BaseFunctionExpression {
		public Doubled(Class<?> functionType, Iterable<Expression> arguments, TypeInformation returnType) {
			super(arguments, returnType);
		}

		@Override
		public String getName() {
			return "Doubled";
		}

		@Override
		public Object evaluate(IToople row) {
			// Any Number is widened to double first, so an integer 3 yields 6.0.
			return 2 * ((Number) _argumentExpressions.get(0).evaluate(row)).doubleValue();
		}
	}

	/** The host's service registry, function registry and provider catalog in one. */
	static final class Host implements IServiceHost, IDataProviderCatalog, IEndpointInfo {
		/**
		 * Filled by startProvider with the started provider, keyed by the provider element's
		 * identity.
		 */
		final Map<String, IDataProvider> providers = new HashMap<>();
		final Map<String, FunctionInfo> functions = BuiltInFunction.getFunctions();
		final ISchema schema;

		Host(ISchema schema) {
			this.schema = schema;
		}

		public <S> S getServiceType(Class<S> type) {
			// Hands out the Spring context for ApplicationContext and the host itself for any
			// other type; type.cast throws if the host does not implement that type.
			return type.cast(type == ApplicationContext.class ? spring : this);
		}

		public IVerbCache getVerbs() {
			return null;
		}

		public ISchema getSchema() {
			return schema;
		}

		public IDataProviderCatalog getDataProviderCatalog() {
			return this;
		}

		public Iterable<IDataProvider> getDataProviders() {
			return providers.values();
		}

		public IDataProvider getDataProviderForEntity(String entityName) {
			// Looks up the storage entity's provider name in the schema and uses it as the key
			// into the providers map.
			return providers.get(schema.getStorageEntity(entityName).getProviderName());
		}

		public IDataProvider getDataProvider(String name) {
			return providers.get(name);
		}

		public void registerFunctions(IDataProvider provider, Iterable<? extends FunctionInfo> infos) {
			infos.forEach(info -> registerFunction(provider, info));
		}

		public void registerFunction(IDataProvider provider, FunctionInfo info) {
			// Functions are keyed by name alone; the provider is not used, and a later
			// registration with the same name replaces the earlier one.
			functions.put(info.getName(), info);
		}

		public FunctionInfo getFunction(String name) {
			return functions.get(name);
		}

		public FunctionInfo getFunction(IDataProvider provider, String name) {
			return functions.get(name);
		}

		public TypeInformation getFunctionReturnType(String name, Iterable<TypeInformation> argumentTypes) {
			return functions.get(name).getReturnType(argumentTypes);
		}

		public IFunctionExpression makeFunction(String name, Iterable<? extends IExpression> arguments) {
			return makeFunction(name, arguments, null);
		}

		public IFunctionExpression makeFunction(String name, Iterable<? extends IExpression> arguments, TypeInformation type) {
			// The three-argument form passes a null type from the two-argument overload straight
			// to FunctionInfo.create.
			return functions.get(name).create(new QueryExpressionFactory(), arguments, type);
		}
	}

	private static AnnotationConfigApplicationContext spring;
	private static ISchemaFactory schemaFactory;
	private static Host host;

	@BeforeAll
	static void startProvider() throws Exception {
		spring = new AnnotationConfigApplicationContext();
		spring.register(SchemaFactory.class, DataProviderFactory.class);
		spring.registerBean("test.TableProvider", TableProvider.class);
		// Prototype scope makes Spring create a new Doubled for every lookup of this bean.
		spring.registerBean("test.Doubled", Doubled.class, bean -> bean.setScope(BeanDefinition.SCOPE_PROTOTYPE));
		// A bean that is not a provider or function, used by the refusal test.
		spring.registerBean("test.NotAProvider", StringBuilder.class);
		spring.refresh();
		schemaFactory = spring.getBean(ISchemaFactory.class);
		IDataProviderFactory providers = spring.getBean(IDataProviderFactory.class);
		String path = Paths.get(DataProviderTest.class.getResource("/addons/ProviderSchema.xml").toURI()).toString();
		// The schema read from the test resource is resolved against the provider factory before
		// the host keeps it.
		host = new Host(schemaFactory.resolve(schemaFactory.readSchemaFile(path), providers).getSchema());

		IProviderElement element = host.schema.getProviders().get(0);
		IDataProvider provider = providers.create(element.getTypeName());
		// The provider is initialized with its settings and functions before start, which receives
		// the host and is where TableProvider registers ToText.
		provider.initialize(schemaFactory, element.getSettings(), element.getFunctions());
		provider.start(host);
		// Only after this put can getDataProviderForEntity find the provider for the schema's
		// entities.
		host.providers.put(element.getIdentity(), provider);
	}

	@AfterAll
	static void stop() {
		spring.close();
	}

	private static List<String> query(String swql) {
		// Leaves every query unchanged.
		LimitationAddon noLimits = new LimitationAddon() {
			@Override
			public IQueryExpr applyLimitations(ISchema schema, IQueryExpr expression, Principal identity) {
				return expression;
			}
		};
		QueryExecutionContext context = new QueryExecutionContext(host.schema, host, noLimits, () -> "test", host, "Test");
		// The context is made current before the query runs.
		QueryExecutionContext.setCurrent(context);
		IQueryResultReader reader = QueryProcessor.processQuery(swql, context);
		List<String> rows = new ArrayList<>();
		while (reader.moveNext()) {
			// Each result row becomes "column0|column1".
			rows.add(reader.get(0) + "|" + reader.get(1));
		}
		return rows;
	}

	@Test
	void queryCallsTheProviderFunctionBean() {
		// Doubled doubles Load, so "1|1.0" and "2|2.5" mean node 1 has Load 0.5 and node 2 has
		// Load 1.25.
		assertEquals(List.of("1|1.0", "2|2.5"), query("SELECT NodeID, Doubled(Load) AS Twice FROM Test.Node ORDER BY NodeID"));
		// ToText was registered with String.class, so its return type is String even with no
		// argument types.
		assertEquals(TypeInformation.String, host.getFunctionReturnType("ToText", List.of()));
	}

	@Test
	void refusalsCarryTheirMessages() {
		IDataProviderFactory providers = spring.getBean(IDataProviderFactory.class);
		assertEquals("Dataprovider bean [test.NotAProvider] does not implement IDataProvider interface",
				assertThrows(InvalidOperationException.class, () -> providers.create("test.NotAProvider")).getMessage());

		DataProviderFunctionInfo info = new DataProviderFunctionInfo();
		info.setApplicationContext(spring);
		assertEquals("The bean test.Missing was not found for function Tripled", assertThrows(InvalidOperationException.class,
				() -> info.setFunctionInfo(schemaFactory.createFunction("Tripled", "test.Missing", "System.Double", false, null))).getMessage());
		// StringBuilder is a bean but not a function expression, so it is refused with
		// UnsupportedOperationException instead.
		assertThrows(UnsupportedOperationException.class,
				() -> info.setFunctionInfo(schemaFactory.createFunction("Bad", "test.NotAProvider", "System.Double", false, null)));

		UnsupportedOperationException noTable = assertThrows(UnsupportedOperationException.class, () -> query("SELECT VolumeID FROM Test.Volume"));
		// The entity Test.Volume maps to the data source Test.Volumes, which no setting names.
		assertEquals("No scan operator for data source Test.Volumes", noTable.getMessage());
	}
}
