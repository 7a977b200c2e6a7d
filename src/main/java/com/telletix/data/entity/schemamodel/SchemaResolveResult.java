/*
 * Holds what resolving a schema produced: the schema, a string-keyed map of schema providers and
 * the errors found. It is created only inside this package.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.entity.SchemaError;
import com.telletix.data.util.IterableUtils;

import java.util.List;
import java.util.Map;

/**
 * The resolved schema, the schema providers created for it and the errors found while resolving.
 */
public class SchemaResolveResult implements ISchemaResolveResult
{
    private final Schema _schema;
    /**
     * The map is stored as given, not copied.
     */
    private final Map<String, ISchemaProvider> _providers;
    private final List<SchemaError> _errors;

    SchemaResolveResult(Schema schema, Map<String, ISchemaProvider> providers, Iterable<SchemaError> errors)
    {
        _schema = schema;
        _providers = providers;
        // The errors are turned into a List once here, so getErrors returns the same list on every
        // call.
        _errors = IterableUtils.toList(errors);
    }

    @Override
    public Schema getSchema()
    {
        return _schema;
    }

    @Override
    public List<SchemaError> getErrors()
    {
        return _errors;
    }

    @Override
    public Map<String, ISchemaProvider> getProviders()
    {
        return _providers;
    }
}
