/*
 * Shared helpers for the access control tests: load the access test schema, build an
 * AccessControlManager from claims, build a query context over the same schema, and run SWQL into
 * comma-joined rows. context() borrows everything from the example host's context except the
 * limitations and the access control resolver. It also makes its result the current context
 * through setCurrent, so the last context built replaces any earlier one for code that reads the
 * current context.
 */
package com.telletix.data.addons.accesscontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telletix.data.entity.schemamodel.ISchema;
import com.telletix.data.entity.schemamodel.ISchemaResolveResult;
import com.telletix.data.entity.schemamodel.SchemaFactory;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.IAccessControlResolver;
import com.telletix.data.query.ILimitationProvider;
import com.telletix.data.query.IQueryResultReader;
import com.telletix.data.query.QueryExecutionContext;
import com.telletix.data.query.engine.QueryProcessor;
import com.telletix.example.SwqlExample;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The access control test schema and the managers a host builds from claims. */
public final class AccessControlFixtures {

	/**
	 * Private constructor: the class only offers static helpers and is never instantiated.
	 */
	private AccessControlFixtures() {
	}

	private static Path schemaPath() throws Exception {
		// Class.getResource gives null for a missing resource, which makes this line throw;
		// Paths.get on the URI also needs the resource to sit on the file system rather than
		// inside a jar.
		return Paths.get(AccessControlFixtures.class.getResource("/accesscontrol/AccessSchema.xml").toURI());
	}

	public static ISchema loadSchema() throws Exception {
		SchemaFactory factory = new SchemaFactory();
		String path = schemaPath().toString();
		// Reads the one file, merges it as a one-element list, then resolves it; the data provider
		// factory passed here returns null for every connection string.
		ISchemaResolveResult result = factory.resolve(factory.mergeSchemas(List.of(factory.readSchemaFile(path))),
				connectionString -> null);
		// Fails the test on any resolve error rather than handing back a schema that resolved only
		// in part.
		assertEquals(List.of(), result.getErrors());
		return result.getSchema();
	}

	public static AccessControlManager manager(Claim... claims) {
		// The claims are wrapped in a set issued by AccessControlClaims.Issuer; the manager test
		// shows that claims from another issuer grant nothing.
		return AccessControlManager.fromClaims(new DefaultClaimSet(AccessControlClaims.Issuer, claims));
	}

	/**
	 * A query context over the schema's CSV tables set up as the example host does, with the given limitations (null:
	 * none) and access control resolver (null: the plain constructor's default).
	 */
	public static QueryExecutionContext context(ILimitationProvider limitations, IAccessControlResolver resolver)
			throws Exception {
		// The host context is built with an empty parameter map, and its schema, catalog, identity
		// and endpoint are reused below.
		QueryExecutionContext host = SwqlExample.createContext(schemaPath(), new HashMap<>());
		limitations = limitations != null ? limitations : host.getLimitationProvider();
		// A null resolver selects the constructor without one, so the context gets that
		// constructor's default resolver, which the query test shows reading everything.
		QueryExecutionContext context = resolver == null
				? new QueryExecutionContext(host.getSchema(), host.getDataProviderCatalog(), limitations,
						host.getPrimaryIdentity(), host.getEndpointInfo(), host.getEndpointName())
				: new QueryExecutionContext(host.getSchema(), host.getDataProviderCatalog(), limitations,
						host.getPrimaryIdentity(), resolver, host.getEndpointInfo(), host.getEndpointName());
		QueryExecutionContext.setCurrent(context);
		return context;
	}

	/** Runs the query and gives its rows, each row's values joined by commas. */
	public static List<String> rows(String swql, QueryExecutionContext context) {
		IQueryResultReader reader = QueryProcessor.processQuery(swql, context);
		List<String> rows = new ArrayList<>();
		while (reader.moveNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < reader.getFieldCount(); i++) {
				// DBNull.Value stands for a database null and prints as NULL; for example the
				// values 1 and web01 become "1,web01".
				row.append(i == 0 ? "" : ",").append(reader.get(i) == DBNull.Value ? "NULL" : reader.get(i));
			}
			rows.add(row.toString());
		}
		return rows;
	}
}
