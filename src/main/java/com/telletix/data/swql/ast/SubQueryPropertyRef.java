/*
 * Exposes a property of an inner query as a column of a subquery. Identity, schema property, type
 * and ordinal come from the inner reference. Full name and output name are the alias given at
 * construction, and the parent returned is always the enclosing subquery.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.util.TypeInformation;

public class SubQueryPropertyRef extends PropertyRef {
    /**
     * Both references must be non-null. The alias is passed to setAlias, kept as the full name and
     * set as the output name.
     */
    public SubQueryPropertyRef(String alias, PropertyRef propertyRef, SubqueryEntityRef parentSubquery) {
        super(PropertyRefKind.SubQuery);

        if (propertyRef == null) throw new ArgumentNullException("propertyRef");
        if (parentSubquery == null) throw new ArgumentNullException("parentSubquery");

        this.propertyRef = propertyRef;
        this.parentSubquery = parentSubquery;
        setAlias(alias);
        conceptualPropertyAlias = alias;
        super.setOutputName(alias);
    }

    @Override
    public String getIdentity() {
        return propertyRef.getIdentity();
    }


    @Override
    public IProperty getProperty() {
        return propertyRef.getProperty();
    }

    @Override
    public String getFullName() {
        return this.conceptualPropertyAlias;
    }

    @Override
    public TypeInformation getConceptualPropertyType() {
        return propertyRef.getConceptualPropertyType();
    }

    @Override
    public EntityRef getParent() {
        return this.getParentEntityRef();
    }

    @Override
    public EntityRef getParentEntityRef() {
        return parentSubquery;
    }

    public void setParent(EntityRef value) {
        // Throws UnsupportedOperationException, since the parent stays fixed to the subquery given
        // at construction.
        throw new UnsupportedOperationException("Not supposed to set the parent on a SubqueryPropertyRef");
    }

    public PropertyRef getTargetPropertyRef() {
        return this.propertyRef;
    }

    @Override
    public int getOrdinal() {
        return propertyRef.getOrdinal();
    }

    @Override
    public void setOrdinal(int value) {
        // Writes through to the inner reference, so its ordinal changes as well.
        propertyRef.setOrdinal(value);
    }

    private final PropertyRef propertyRef;
    private final SubqueryEntityRef parentSubquery;
    private final String conceptualPropertyAlias;
}
