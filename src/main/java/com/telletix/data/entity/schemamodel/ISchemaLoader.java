package com.telletix.data.entity.schemamodel;

import java.util.List;

/**
 * Provides methods to assist SDK clients when loading schemas from disk.
 *
 */
public interface ISchemaLoader
{
    /**
    * Loads the schemas found at the given paths.
    * 
    * @param schemaPaths  The schema paths.
    * @param excludePaths The exclude paths.
    * 
    * @return the loaded schema. 
    */
    ISchema loadSchemas(List<String> schemaPaths, List<String> excludePaths);

    /**
     * Loads the schema file.
     *
     * @param schemaFile The schema file.
     *
     * @return the loaded schema. 
     */
    ISchema loadSchemaFile(String schemaFile);
}
