/*
 * Wraps a conceptual property reference so it can serve as a storage reference with its own alias.
 * Parent, full name, type, output name and schema property are all read from the wrapped
 * reference. Setting the parent writes through to it, so that state is shared. Setting the output
 * name, and reading or setting storage, throw InvalidOperationException.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.InvalidOperationException;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.util.TypeInformation;

public class StoragePropertyRefWrapper extends PropertyRef {
    /**
     * The kind is copied from the wrapped reference; a null argument fails here when getKind is
     * called.
     */
    public StoragePropertyRefWrapper(PropertyRef conceptual) {
        super(conceptual.getKind());
        conceptualPropertyRef = conceptual;
    }

    @Override
    public String getAlias() {
        return this.alias;
    }
    @Override
    public void setAlias(String alias) {
        this.alias = alias;
    }
    @Override
    public EntityRef getParent() {
        return conceptualPropertyRef.getParentEntityRef();
    }
    @Override
    public void setParentEntityRef(EntityRef parent) {
        // Updates the wrapped reference itself, so every other holder of that reference sees the
        // new parent.
        conceptualPropertyRef.setParentEntityRef(parent);
    }
    @Override
    public String getFullName() {
        return conceptualPropertyRef.getFullName();
    }
    @Override
    public TypeInformation getConceptualPropertyType() {
        return conceptualPropertyRef.getConceptualPropertyType();
    }
    @Override
    public String getOutputName() {
        return conceptualPropertyRef.getOutputName();
    }
    @Override
    public void setOutputName(String name) {
        throw new InvalidOperationException("Not supposed to be accessed on a StoragePropertyRefWrapper instance.");
    }
    @Override
    public PropertyRef getStorage() {
        throw new InvalidOperationException("Not supposed to be accessed on a StoragePropertyRefWrapper instance.");
    }
    @Override
    public void setStorage(PropertyRef value) {
        throw new InvalidOperationException("Not supposed to be accessed on a StoragePropertyRefWrapper instance.");
    }
    @Override
    public IProperty getProperty() {
        return conceptualPropertyRef.getProperty();
    }

    private final PropertyRef conceptualPropertyRef;

    private String alias;
}
