package com.telletix.data.addons;

import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.query.FieldMetadata;
import com.telletix.data.query.FieldMetadataFactory;
import com.telletix.data.query.IToople;
import com.telletix.data.query.IToopleFactory;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.ReadOnlyCollection;

/**
 * Defines the data object representing the scan of a data source to supply. Provides access to the list of fields
 * metadata, the referenced properties and the factory for generating a toople.
 * <p>
 * This data structure is agnostic to the implementers proper data representation.
 * </p>
 *
 */

public abstract class TableScan implements Iterable<IToople> {
    private final IToopleFactory toopleFactory;
    private final ReadOnlyCollection<IProperty> referencedProperties;
    private final ReadOnlyCollection<FieldMetadata> fieldMetadata;

    /**
     * Initializes a new instance of the {@link TableScan} class.
     * @param toopleFactory Toople factory to create result toopleFactory
     * @param columns array of the list of columns on which the data source must project
     */
    protected TableScan(IToopleFactory toopleFactory, IProperty[] columns) {
        ArgumentCheck.notNull(toopleFactory, "toopleFactory");
        ArgumentCheck.notNull(columns, "columns");

        this.toopleFactory = toopleFactory;
        this.referencedProperties = new ReadOnlyCollection<IProperty>(columns);
        this.fieldMetadata = new ReadOnlyCollection<FieldMetadata>(FieldMetadataFactory.createFromProperties(referencedProperties));
    }

    /**
     * Initializes a new instance of the {@link TableScan} class.
     * @param toopleFactory Toople factory to create result toopleFactory
     * @param columns list of the columns on which the data source must project
     */
    protected TableScan(IToopleFactory toopleFactory, Iterable<IProperty> columns) {
        ArgumentCheck.notNull(toopleFactory, "toopleFactory");
        ArgumentCheck.notNull(columns, "columns");

        this.toopleFactory = toopleFactory;
        this.referencedProperties = new ReadOnlyCollection<IProperty>(columns);
        this.fieldMetadata = new ReadOnlyCollection<FieldMetadata>(FieldMetadataFactory.createFromProperties(referencedProperties));
    }

    /**
     * Gets the metadata for all rows provided by this scan.
     * @return a {@link ReadOnlyCollection} object filled with {@link FieldMetadata}
     */
    public ReadOnlyCollection<FieldMetadata> getFieldMetadata() {
        return fieldMetadata;
    }

    /**
     * Gets the list of physical properties referenced in the query for extracting the specified fields
     * @return A {@link ReadOnlyCollection} filled with {@link IProperty}
     */
    public ReadOnlyCollection<IProperty> getReferencedProperties() {
        return referencedProperties;
    }

    /**
     * Gets the {@link IToopleFactory} that created this {@link TableScan}.
     * @return the IToopleFactory
     */
    public IToopleFactory getToopleFactory() {
        return toopleFactory;
    }
}
