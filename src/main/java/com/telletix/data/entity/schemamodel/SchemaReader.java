/*
 * Reads a schema XML document into a Schema. Each child of the root is treated as a section, and
 * each element inside a section is sent by tag name to the matching Internal read method. Parse
 * failures and exceptions from single elements are recorded in a ParserContext rather than thrown
 * at once, so one load reports as many problems as possible. After reading, any error of Error
 * severity throws EntitySchemaLoadException carrying every recorded error.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.entity.EntitySchemaLoadException;
import com.telletix.data.entity.ErrorCode;
import com.telletix.data.entity.SchemaError;
import com.telletix.data.entity.SchemaErrorSeverity;
import com.telletix.data.entity.mapping.EntityTypeMapping;
import com.telletix.data.entity.mapping.RelationshipMapping;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.XElementUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

/**
 * Reads a schema document: providers, informationModel, storageModel and modelsMapping sections.
 */
final class SchemaReader
{
    private SchemaReader()
    {
    }

    static Schema readSchema(String path) throws IOException
    {
        ArgumentCheck.notNullOrEmpty(path, "path");
        // try-with-resources closes the file even when parsing throws. The path is also used to
        // label errors.
        try (InputStream stream = new FileInputStream(path))
        {
            return parseSchema(stream, path);
        }
    }

    static Schema parseSchema(InputStream stream, String path)
    {
        ArgumentCheck.notNull(stream, "stream");
        ParserContext context = new ParserContext(path);

        List<ProviderElement.Internal> providers = new ArrayList<ProviderElement.Internal>();
        List<EntityType.Internal> entities = new ArrayList<EntityType.Internal>();
        List<Relationship.Internal> relationships = new ArrayList<Relationship.Internal>();
        List<StorageElement.Internal> storageEntities = new ArrayList<StorageElement.Internal>();
        List<EntityTypeMapping.InternalEntityTypeMapping> mappings = new ArrayList<EntityTypeMapping.InternalEntityTypeMapping>();
        List<RelationshipMapping.Internal> relationshipMappings = new ArrayList<RelationshipMapping.Internal>();
        List<MetadataInfo.Internal> metadataInfo = new ArrayList<MetadataInfo.Internal>();

        // root stays null when parsing fails, which skips all section reading. The recorded
        // MalformedXml error then causes the exception below.
        Element root = null;
        try
        {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement();
        }
        catch (SAXParseException e)
        {
            // SAXParseException gives the position, so the error records path, line and column.
            context.AddError(ErrorCode.MalformedXml, SchemaErrorSeverity.Error, path, e.getLineNumber(), e.getColumnNumber(),
                    Errors.MalformedXml(e.getLineNumber(), e.getColumnNumber()) + " " + e.getMessage());
        }
        catch (Exception e)
        {
            // Other failures, such as I/O or parser configuration, are recorded without a
            // position.
            context.AddError(ErrorCode.MalformedXml, SchemaErrorSeverity.Error, (Object)e);
        }

        if (root != null)
        {
            // Each section (providers, informationModel, ...) holds the elements read here.
            for (Element section : XElementUtils.getElements(root))
            {
                // Elements whose tag matches no known name are skipped without any error.
                for (Element element : XElementUtils.getElements(section))
                {
                    // Catching per element means one bad definition is recorded and reading
                    // continues with the next element.
                    try
                    {
                        String name = element.getTagName();
                        if (name.equals(XmlNames.Provider))
                        {
                            providers.add(ProviderElement.Internal.Read(context, element));
                        }
                        else if (name.equals(XmlNames.Entity))
                        {
                            entities.add(EntityType.Internal.read(context, element));
                        }
                        else if (name.equals(XmlNames.Relationship))
                        {
                            relationships.add(Relationship.Internal.Read(context, element));
                        }
                        else if (name.equals(XmlNames.Storage))
                        {
                            storageEntities.add(StorageElement.Internal.Read(context, element));
                        }
                        else if (name.equals(XmlNames.EntityMapping))
                        {
                            mappings.add(EntityTypeMapping.InternalEntityTypeMapping.read(context, element));
                        }
                        else if (name.equals(XmlNames.RelationshipMapping))
                        {
                            relationshipMappings.add(RelationshipMapping.Internal.read(context, element));
                        }
                        else if (name.equals(XmlNames.Metadata))
                        {
                            metadataInfo.add(MetadataInfo.Internal.read(context, element));
                        }
                    }
                    catch (RuntimeException e)
                    {
                        // Invalid definitions are refused by the element constructors.
                        context.AddError(ErrorCode.InvalidDefinition, SchemaErrorSeverity.Error, (Object)e);
                    }
                }
            }
        }

        // Only Error severity stops the load, and the exception carries all recorded errors,
        // warnings included. When there are only warnings, the schema is built and the warnings
        // are not passed on to it.
        for (SchemaError error : context.getErrors())
        {
            if (error.getSeverity() == SchemaErrorSeverity.Error)
            {
                throw new EntitySchemaLoadException(String.format("Errors occured while loading schema %s.", path), context.getErrors());
            }
        }

        return new Schema(SchemaElementInternalFactory.Schema(providers, entities, relationships, storageEntities, mappings,
                relationshipMappings, metadataInfo));
    }
}
