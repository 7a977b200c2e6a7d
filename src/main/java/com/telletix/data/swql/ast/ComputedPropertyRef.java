/*
 * Property reference of kind ComputedExpression that is identified by its alias. The alias also
 * serves as output name and full name, and the second constructor additionally attaches a schema
 * property.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.entity.schemamodel.IProperty;

public class ComputedPropertyRef extends PropertyRef {

    public ComputedPropertyRef(String alias) {
        super(PropertyRefKind.ComputedExpression);

        // The alias doubles as the output name, so the computed column surfaces under the same
        // name.
        super.setAlias(alias);
        super.setOutputName(alias);
    }
    public ComputedPropertyRef(String alias, IProperty property)
    {
        this(alias);
        super.setProperty(property);
    }

    public String getFullName() {
        return super.getAlias();
    }
}
