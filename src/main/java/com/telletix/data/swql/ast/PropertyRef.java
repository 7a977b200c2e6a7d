/*
 * Represents one property reference in a parsed query, tied to the entity reference that owns it.
 * It carries the schema property, the name the query used, a display alias and an output name. The
 * identity string is built from the parent's alias and the output name, so a parent and an output
 * name must be set before calling getIdentity or toString. The value type is resolved lazily from
 * the schema property's type name. When a storage reference is attached, ordinal reads and writes
 * go to it instead of this object.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentException;
import com.telletix.data.ArgumentNullException;
import com.telletix.data.InvalidOperationException;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.swql.IEntityReference;
import com.telletix.data.swql.IPropertyReference;
import com.telletix.data.util.TypeHelper;
import com.telletix.data.util.TypeInformation;

import org.apache.commons.lang.StringUtils;

public class PropertyRef implements IPropertyReference {
    /**
     * Owning entity reference. Constructors accept null here, but getIdentity and toString throw
     * until it is set.
     */
    private EntityRef parent;
    private IProperty property;
    private final String fullName;
    /**
     * Stays -1 until setOrdinal is called. It is unused while a storage reference is attached.
     */
    private int ordinal = -1;
    private String alias;
    private String outputName;
    /**
     * Void means "not yet resolved"; getConceptualPropertyType replaces it on first read.
     */
    private TypeInformation type = TypeInformation.Void;
    private final PropertyRefKind kind;
    /**
     * When non-null, receives all ordinal reads and writes.
     */
    private PropertyRef storagePropertyRef;

    /**
     * Leaves the property, full name and parent unset and the type Void. Subclasses are expected
     * to set the property through setProperty.
     */
    protected PropertyRef(final PropertyRefKind kind) {
        this.kind = kind;
        this.fullName = null;
    }

    protected PropertyRef(final EntityRef parent, final IProperty property, final String fullName, final PropertyRefKind kind) {
        this(parent, property, fullName, TypeInformation.Void, kind);
    }

    public PropertyRef(final EntityRef parent, final IProperty property, final String fullName) {
        this(parent, property, fullName, TypeInformation.Void);
    }

    public PropertyRef(final EntityRef parent, final IProperty property, final String fullName, final TypeInformation type) {
        this(parent, property, fullName, type, PropertyRefKind.ConceptualProperty);
    }

    /**
     * Property, full name and type are checked for null, but parent and kind are not. The alias
     * starts out equal to the full name, while the output name stays null until setOutputName is
     * called.
     */
    protected PropertyRef(final EntityRef parent, final IProperty property, final String fullName, final TypeInformation type, final PropertyRefKind kind) {
        if (property == null) {
            throw new ArgumentNullException("property");
        }

        if (fullName == null) {
            throw new ArgumentNullException("fullName");
        }

        if (type == null) {
            throw new ArgumentNullException("type");
        }

        this.property = property;
        this.fullName = fullName;
        this.alias = fullName;

        this.type = type;
        this.parent = parent;

        this.kind = kind;
    }

    @Override
    public IProperty getProperty() {
        return this.property;
    }

    protected void setProperty(final IProperty value) {
        this.property = value;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    /**
     * For example, parent alias "E0" and output name "Caption" give "E0.Caption".
     */
    @Override
    public String getIdentity() {
        if (this.getParent() == null) {
            throw new InvalidOperationException("Parent instanceof not set");
        }

        return this.getParent().getAlias() + "." + this.getOutputName();
    }

    /**
     * Reads through to the storage reference when one is attached, so both report the same slot.
     */
    public int getOrdinal() {
        if (storagePropertyRef != null) {
            return storagePropertyRef.getOrdinal();
        }

        return ordinal;
    }

    /**
     * Writes through to the storage reference when one is attached. In that case this object's own
     * ordinal field is left unchanged.
     */
    public void setOrdinal(final int value) {
        if (storagePropertyRef != null) {
            storagePropertyRef.setOrdinal(value);
        } else {
            ordinal = value;
        }
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(final String value) {
        alias = value;
    }

    @Override
    public IEntityReference getParent() {
        return this.getParentEntityRef();
    }

    public EntityRef getParentEntityRef() {
        return parent;
    }

    public void setParentEntityRef(final EntityRef value) {
        this.parent = value;
    }

    /**
     * The check is an identity compare against TypeInformation.Void. A type set explicitly at
     * construction is therefore kept, and any Void type is replaced by the type derived from the
     * property's type name, which is then cached.
     */
    public TypeInformation getConceptualPropertyType() {
        if (type == TypeInformation.Void) {
            type = TypeHelper.getDataType(property.getTypeName());
        }
        return type;
    }

    public void setConceptualPropertyType(final TypeInformation value) {
        this.type = value;
    }

    @Override
    public TypeInformation getType() {
        return this.getConceptualPropertyType();
    }

    public PropertyRefKind getKind() {
        return kind;
    }

    public PropertyRef getStorage() {
        return storagePropertyRef;
    }

    public void setStorage(final PropertyRef value) {
        storagePropertyRef = value;
    }

    @Override
    public String getOutputName() {
        return outputName;
    }

    /**
     * Both null and the empty string are rejected.
     */
    public void setOutputName(final String value) {
        if (StringUtils.isEmpty(value)) {
            throw new ArgumentException("OutputName cannot be null");
        }

        outputName = value;
    }

    /**
     * Goes through getIdentity, so it throws InvalidOperationException while no parent is set.
     */
    @Override
    public String toString() {
        return String.format("PropertyRef/%s", getIdentity());
    }

}
