/*
 * Builds a new Schema from the internal definitions of two schemas. Each of the seven categories
 * is concatenated, first schema before second, and identities that repeat without regard to case
 * are reported as AlreadyDefined errors. Errors from all categories go into one ParserContext, and
 * any error ends with an EntitySchemaLoadException that lists them all.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.entity.EntitySchemaLoadException;
import com.telletix.data.entity.ErrorCode;
import com.telletix.data.entity.SchemaErrorSeverity;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.IterableUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Merges the definitions of two schemas into a new schema.
 */
final class SchemaMerger
{
    private SchemaMerger()
    {
    }

    static Schema Merge(Schema first, Schema second)
    {
        ArgumentCheck.notNull(first, "first");
        ArgumentCheck.notNull(second, "second");

        // One context gathers errors from all seven unions, so every duplicate is reported in a
        // single exception.
        ParserContext context = new ParserContext();
        Schema.Internal a = first.getInternalSchemaElement();
        Schema.Internal b = second.getInternalSchemaElement();

        Schema.Internal merged = SchemaElementInternalFactory.Schema(
                Union(context, a.getProviders(), b.getProviders()),
                Union(context, a.getEntities(), b.getEntities()),
                Union(context, a.getRelationships(), b.getRelationships()),
                Union(context, a.getStorageElements(), b.getStorageElements()),
                Union(context, a.getMappings(), b.getMappings()),
                Union(context, a.getRelationshipMappings(), b.getRelationshipMappings()),
                Union(context, a.getMetadataInfo(), b.getMetadataInfo()));

        // Any error at all fails the merge; severity is not checked here.
        if (context.getErrors().size() > 0)
        {
            throw new EntitySchemaLoadException("Errors occured while merging schemas.", context.getErrors());
        }

        return new Schema(merged);
    }

    private static <T extends SchemaElement.InternalBase> List<T> Union(ParserContext context, Iterable<T> first, Iterable<T> second)
    {
        // Case-insensitive set: "Orders" and "orders" collide. The first schema is iterated first,
        // so its element is kept and the second one is reported. Duplicates within a single schema
        // are reported too.
        Set<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        List<T> result = new ArrayList<T>();
        for (T element : IterableUtils.concat(first, second))
        {
            if (names.add(element.getIdentity()))
            {
                result.add(element);
            }
            else
            {
                context.AddError(ErrorCode.AlreadyDefined, SchemaErrorSeverity.Error,
                        String.format("'%s' is already defined.", element.getIdentity()));
            }
        }
        return result;
    }
}
