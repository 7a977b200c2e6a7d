/*
 * Serves each storage table's rows from a CSV file in one directory, read whole each time a
 * relation is requested, with no settings and no reported columns. createRelation matches each
 * requested property to a header column by name, maps empty cells to DBNull and converts every
 * other cell to the field's type.
 */
package com.telletix.example;

import com.telletix.data.addons.DataProvider;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.entity.schemamodel.ISchemaElementLookup;
import com.telletix.data.entity.schemamodel.ISettingElement;
import com.telletix.data.query.DBNull;
import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.FieldMetadataFactory;
import com.telletix.data.query.IToople;
import com.telletix.data.query.ToopleFactory;
import com.telletix.data.swql.IStorageEntityReference;
import com.telletix.data.util.TypeHelper;
import com.telletix.data.util.TypeInformation;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An in-memory data provider: each storage table's rows come from a CSV file named after
 * the table (e.g. Example.Nodes.csv) in the given directory. The first line holds the column
 * names; an empty cell is NULL.
 */
public class CsvDataProvider extends DataProvider {
    private final Path directory;

    public CsvDataProvider(Path directory) {
        this.directory = directory;
    }

    @Override
    protected void initializeInternal(ISchemaElementLookup<? extends ISettingElement> settings) {
    }

    @Override
    public Iterable<IProperty> getEntityColumns(String entityName) {
        // Reports no columns for any entity, so column metadata must come from elsewhere.
        return Collections.emptyList();
    }

    @Override
    public Iterable<IToople> createRelation(IStorageEntityReference entityRef, Iterable<IProperty> properties) {
        List<String> lines;
        try {
            // The file name is the table's full name plus ".csv", looked up in the directory given
            // to the constructor.
            lines = Files.readAllLines(directory.resolve(entityRef.getTable().getFullName() + ".csv"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<String> header = Arrays.asList(lines.get(0).split(",", -1));
        List<FieldMetadata> fields = FieldMetadataFactory.create(this, properties);
        List<IToople> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split(",", -1);
            IToople row = ToopleFactory.makeToople(fields);
            int i = 0;
            for (IProperty property : properties) {
                // Columns are found by header name, so their order in the file need not match the
                // properties. A property missing from the header gives index -1 and fails.
                String cell = cells[header.indexOf(property.getName())];
                // Slot i of the row matches the i-th property and the i-th field, because both
                // come from the same properties in the same order.
                row.set(i, cell.isEmpty() ? DBNull.Value : TypeHelper.changeType(cell, fields.get(i).getFieldType()));
                i++;
            }
            rows.add(row);
        }
        return rows;
    }

    @Override
    public TypeInformation translateType(String typeName) {
        return TypeHelper.getDataType(typeName);
    }
}
