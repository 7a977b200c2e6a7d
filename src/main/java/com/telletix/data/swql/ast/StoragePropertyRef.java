/*
 * Models a reference to a physical storage column that stands in for a conceptual property
 * reference. Type and output name are read from the conceptual reference. Setting the output name,
 * and reading or setting the storage mapping, throw InvalidOperationException here.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.InvalidOperationException;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.util.TypeInformation;

public class StoragePropertyRef extends PropertyRef {
    /**
     * Requires a non-null conceptual reference; the alias is set only after the base constructor
     * has stored parent, property and full name.
     */
    public StoragePropertyRef(EntityRef parent, PropertyRef conceptualProperty, IProperty storageProperty, String fullName, String alias) {
        super(parent, storageProperty, fullName, PropertyRefKind.StorageColumn);

        if (conceptualProperty == null) {
            throw new ArgumentNullException("conceptualProperty");
        }

        this.conceptualProperty = conceptualProperty;
        super.setAlias(alias);
    }

    @Override
    public TypeInformation getConceptualPropertyType() {
        return conceptualProperty.getConceptualPropertyType();
    }

    @Override
    public String getOutputName() {
        // The output name follows the conceptual reference, so renaming that reference changes the
        // name this column is output under.
        return conceptualProperty.getOutputName();
    }

    @Override
    public void setOutputName(String value) {
        throw new InvalidOperationException("Not supposed to be accessed on a StoragePropertyRef instance.");
    }

    @Override
    public PropertyRef getStorage() {
        throw new InvalidOperationException("Not supposed to be accessed on a StoragePropertyRef instance.");
    }

    @Override
    public void setStorage(PropertyRef value) {
        throw new InvalidOperationException("Not supposed to be accessed on a StoragePropertyRef instance.");
    }

    public PropertyRef getConceptualProperty() {
        return conceptualProperty;
    }

    private final PropertyRef conceptualProperty;
}
