package com.telletix.data.entity.schemamodel;

import com.telletix.data.entity.SchemaError;

import java.util.List;
import java.util.Map;

/**
 * An ISchemaResolveResult is the result object returned by {@link ISchemaFactory#resolve(ISchema, com.telletix.data.query.IDataProviderFactory)}.
 * It contains the full ISchema tree with all references to schema elements, entity types, etc. resolved, 
 * along with a collection of schema providers.
 * 
 */
public interface ISchemaResolveResult
{
    /**
    *  Contains the schema.
    *  The ISchema instance for a successfully resolved schema instance.
    */
    ISchema getSchema();
    /**
    * The errors collected while resolving the schema.
    */
    List<SchemaError> getErrors();

    Map<String,ISchemaProvider> getProviders();
}
