/*
 * Runs one query end to end from the command line and prints the result. main reads the arguments,
 * has createContext build a query context, and prints the column names and then one tab-separated
 * line per row. It may also print a TotalRows item and an XML query plan. createContext uses
 * Spring to read and resolve the schema, backs each provider element with a CsvDataProvider over
 * the schema file's directory, and fills a Catalog with those providers plus the built-in
 * functions.
 */
package com.telletix.example;

import com.telletix.data.ParserException;
import com.telletix.data.addons.IEndpointInfo;
import com.telletix.data.entity.schemamodel.IProviderElement;
import com.telletix.data.entity.schemamodel.ISchema;
import com.telletix.data.entity.schemamodel.ISchemaFactory;
import com.telletix.data.entity.schemamodel.ISchemaResolveResult;
import com.telletix.data.entity.schemamodel.SchemaFactory;
import com.telletix.data.query.BuiltInFunction;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.DataProviderFactory;
import com.telletix.data.query.IDataProvider;
import com.telletix.data.query.IDataProviderCatalog;
import com.telletix.data.query.IDataProviderFactory;
import com.telletix.data.query.IDetailedQueryResultReader;
import com.telletix.data.query.ILimitationProvider;
import com.telletix.data.query.IQueryResultReader;
import com.telletix.data.query.QueryExecutionContext;
import com.telletix.data.query.engine.QueryProcessor;
import com.telletix.data.query.expressions.FunctionInfo;
import com.telletix.data.query.expressions.IExpression;
import com.telletix.data.query.expressions.IFunctionExpression;
import com.telletix.data.query.expressions.QueryExpressionFactory;
import com.telletix.data.swql.ExpressionKind;
import com.telletix.data.swql.IQueryExpr;
import com.telletix.data.swql.ISelectStatement;
import com.telletix.data.swql.IWithClause;
import com.telletix.data.util.TypeInformation;
import com.telletix.data.verb.IVerbCache;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Principal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Runs one SWQL query the way a host does and prints the result.
 * Usage: SwqlExample [schema.xml ['SWQL' [name=value ...]]] where name=value sets the parameter @name.
 * Without arguments it runs a query against the example schema shipped in the resources.
 */
public final class SwqlExample {
    private SwqlExample() {
    }

    public static void main(String[] args) throws Exception {
        // With no arguments, the bundled example schema is used, and the default query joins nodes
        // to their interfaces.
        Path schemaFile = args.length > 0 ? Paths.get(args[0]).toAbsolutePath() : Paths.get(SwqlExample.class.getResource("/example/schema.xml").toURI());
        String swql = args.length > 1 ? args[1] : "SELECT n.Caption, n.Interfaces.Name AS Interface FROM Example.Node n ORDER BY n.Caption";
        Map<String, Object> parameters = new HashMap<>();
        // Arguments from the third one on are name=value pairs, split at the first '=' only, so
        // "x=a=b" gives the value "a=b". An argument without '=' fails on pair[1].
        for (int i = 2; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            parameters.put(pair[0], parseValue(pair[1]));
        }

        QueryExecutionContext context = createContext(schemaFile, parameters);
        // The context is made the current one before the query is processed, and it stays so for
        // the rest of the run.
        QueryExecutionContext.setCurrent(context);
        IQueryResultReader reader = QueryProcessor.processQuery(swql, context);
        StringJoiner names = new StringJoiner("\t");
        for (int i = 0; i < reader.getFieldCount(); i++) {
            names.add(reader.getName(i));
        }
        System.out.println(names);
        while (reader.moveNext()) {
            StringJoiner row = new StringJoiner("\t");
            for (int i = 0; i < reader.getFieldCount(); i++) {
                // DBNull is printed as the word NULL, so that it is not shown as the object's
                // string form.
                row.add(reader.get(i) == DBNull.Value ? "NULL" : String.valueOf(reader.get(i)));
            }
            System.out.println(row);
        }
        // TotalRows is printed only when query processing has put that item in the context's
        // items.
        if (context.getItems().containsKey("TotalRows")) {
            System.out.println("TotalRows: " + context.getItems().get("TotalRows"));
        }
        // The plan is dumped only when some select statement carries a WITH QUERYPLAN clause. The
        // reader is then cast to the detailed reader interface to write the plan as XML to
        // standard output.
        if (asksForQueryPlan(reader.getQuery())) {
            XMLStreamWriter xml = XMLOutputFactory.newFactory().createXMLStreamWriter(System.out);
            ((IDetailedQueryResultReader) reader).dumpQueryPlan(xml);
            xml.flush();
            System.out.println();
        }
    }

    /** Loads and resolves the schema with the providers from a Spring context and builds the query context over them. */
    public static QueryExecutionContext createContext(Path schemaFile, Map<String, Object> parameters) throws Exception {
        // The two factory classes are given to Spring as configuration, and the schema and
        // provider factories are taken from it below.
        AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext(SchemaFactory.class, DataProviderFactory.class);
        ISchemaFactory schemaFactory = spring.getBean(ISchemaFactory.class);
        ISchema schema = schemaFactory.readSchemaFile(schemaFile.toString());
        for (IProviderElement provider : schema.getProviders()) {
            // Each provider type name in the schema becomes a bean that builds a CsvDataProvider
            // reading files beside the schema file. This is done before resolve, which receives
            // the provider factory, and before the create calls below.
            spring.registerBean(provider.getTypeName(), CsvDataProvider.class, () -> new CsvDataProvider(schemaFile.getParent()));
        }
        ISchemaResolveResult result = schemaFactory.resolve(schema, spring.getBean(IDataProviderFactory.class));
        // Any resolve error stops setup, and all the errors are listed in the message.
        if (!result.getErrors().isEmpty()) {
            throw new IllegalArgumentException("Schema errors: " + result.getErrors());
        }
        Catalog catalog = new Catalog(result.getSchema());
        for (IProviderElement element : result.getSchema().getProviders()) {
            IDataProvider provider = spring.getBean(IDataProviderFactory.class).create(element.getTypeName());
            provider.initialize(schemaFactory, element.getSettings(), element.getFunctions());
            // Providers are keyed by the element's identity, which
            // Catalog.getDataProviderForEntity later matches against a storage entity's provider
            // name.
            catalog.providers.put(element.getIdentity(), provider);
        }
        // A pass-through limitation provider: queries come back unchanged, and both kinds of
        // limitation report as unsupported.
        ILimitationProvider limitations = new ILimitationProvider() {
            public IQueryExpr applyLimitations(ISchema storageSchema, IQueryExpr query, Principal primaryIdentity) {
                return query;
            }

            public ISelectStatement applyLimitationsToEntities(ISchema storageSchema, ISelectStatement entityQuery, Principal primaryIdentity) {
                return entityQuery;
            }

            public boolean supportsEntityLimitation() {
                return false;
            }

            public boolean supportsStorageLimitation() {
                return false;
            }
        };
        IEndpointInfo endpoint = new IEndpointInfo() {
            public IVerbCache getVerbs() {
                // There is no verb cache, so anything that asks the endpoint for verbs gets null.
                return null;
            }

            public ISchema getSchema() {
                return result.getSchema();
            }

            public IDataProviderCatalog getDataProviderCatalog() {
                return catalog;
            }
        };
        // Every query runs as a principal named "example".
        Principal user = () -> "example";
        return new QueryExecutionContext(result.getSchema(), catalog, limitations, user, endpoint, "Example", parameters);
    }

    /** Whole numbers become Integer, other text String; a comma-separated list becomes an array of them. */
    private static Object parseValue(String text) {
        // Examples: "5" gives Integer 5, "1,-2,3" gives Integer[]{1,-2,3}, "a,b" gives
        // String[]{"a","b"} and "1,a" gives String[]{"1","a"}. Digits beyond Integer's range make
        // valueOf throw NumberFormatException.
        String[] items = text.split(",");
        if (text.matches("-?\\d+(,-?\\d+)*")) {
            Integer[] numbers = Arrays.stream(items).map(Integer::valueOf).toArray(Integer[]::new);
            return numbers.length == 1 ? numbers[0] : numbers;
        }
        return items.length == 1 ? text : items;
    }

    private static boolean asksForQueryPlan(IQueryExpr query) {
        // Every WITH clause of every select statement is checked, and the first one of kind
        // WithQueryPlan ends the search.
        for (ISelectStatement statement : query.getSelectStatements()) {
            for (IWithClause with : statement.getWiths()) {
                if (with.getExpressionKind() == ExpressionKind.WithQueryPlan) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The catalog over the schema's providers, with the built-in functions. */
    private static final class Catalog implements IDataProviderCatalog {
        /**
         * Keyed by provider identity and filled by createContext after the catalog is built.
         */
        private final Map<String, IDataProvider> providers = new HashMap<>();
        /**
         * Starts from the built-in functions and is keyed only by name, so a registered function
         * with the same name replaces the earlier entry.
         */
        private final Map<String, FunctionInfo> functions = BuiltInFunction.getFunctions();
        private final ISchema schema;

        Catalog(ISchema schema) {
            this.schema = schema;
        }

        public Iterable<IDataProvider> getDataProviders() {
            return providers.values();
        }

        public IDataProvider getDataProviderForEntity(String entityName) {
            // Finds the storage entity's provider name and returns null when no provider was
            // stored under that name.
            return providers.get(schema.getStorageEntity(entityName).getProviderName());
        }

        public IDataProvider getDataProvider(String dataProviderName) {
            return providers.get(dataProviderName);
        }

        public void registerFunctions(IDataProvider provider, Iterable<? extends FunctionInfo> functionInfos) {
            for (FunctionInfo functionInfo : functionInfos) {
                registerFunction(provider, functionInfo);
            }
        }

        public void registerFunction(IDataProvider provider, FunctionInfo functionInfo) {
            // The provider argument is ignored, so every function is registered globally by name.
            functions.put(functionInfo.getName(), functionInfo);
        }

        public FunctionInfo getFunction(String name) {
            return functions.get(name);
        }

        public FunctionInfo getFunction(IDataProvider provider, String name) {
            // Resolves by name alone, so the provider has no effect on the lookup.
            return functions.get(name);
        }

        public TypeInformation getFunctionReturnType(String name, Iterable<TypeInformation> argumentTypes) {
            FunctionInfo function = functions.get(name);
            if (function == null) {
                // Unknown names raise a ParserException, unlike getFunction, which returns null.
                throw new ParserException(String.format("Unknown function '%s'", name));
            }
            return function.getReturnType(argumentTypes);
        }

        public IFunctionExpression makeFunction(String name, Iterable<? extends IExpression> arguments) {
            // Passes a null type, which means no explicit result type is given.
            return makeFunction(name, arguments, null);
        }

        public IFunctionExpression makeFunction(String name, Iterable<? extends IExpression> arguments, TypeInformation type) {
            // An unknown name makes functions.get return null, and the create call then fails.
            return functions.get(name).create(new QueryExpressionFactory(), arguments, type);
        }
    }
}
