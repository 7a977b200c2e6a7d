/*
 * Static helpers that create ColumnVarRef, ComputedVarRef and SetOpVarRef instances. They derive
 * the two-part name from a property's parent alias and output name, or swap the relation part to
 * rename a variable. Each changeRelationName returns a new object and leaves the original
 * unchanged.
 */
package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.swql.ast.PropertyRef;
import com.telletix.data.swql.ast.SwqlExpression;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.swql.ast.QualifiedName;
import com.telletix.data.util.TypeInformation;

abstract class VarRefFactory
{
    /**
     * The class is abstract and its only constructor is private, so it is never instantiated.
     */
    private VarRefFactory() { }

    /**
     * When the column's output name is null, its alias is used instead. A column with no output
     * name and alias X, in an entity aliased E, becomes (E, X).
     */
    static ColumnVarRef makeColumnVarRef(PropertyRef column) {
        ArgumentCheck.notNull(column, "column");
        QualifiedName qname = new QualifiedName(column.getParent().getAlias(),
                                        column.getOutputName() != null ? column.getOutputName() : column.getAlias());
        return new ColumnVarRef(qname, column);
    }

    /**
     * Keeps the output name, the underlying column and the XML path; only the relation part
     * changes.
     */
    static ColumnVarRef changeRelationName(ColumnVarRef original, String newRelationName) {
        ArgumentCheck.notNull(original, "original");
        ArgumentCheck.notNullOrEmpty(newRelationName, "newRelationName");

        ColumnVarRef res = new ColumnVarRef(new QualifiedName(newRelationName, original.getOutputName()), original.getColumn());
        res.setXmlPath(original.getXmlPath());
        return res;
    }

    /**
     * The name and type are taken from the property reference: its parent's alias, its output name
     * and its conceptual type.
     */
    static ComputedVarRef makeComputedVarRef(PropertyRef propertyRef, SwqlExpression expression) {
        ArgumentCheck.notNull(propertyRef, "propertyRef");
        ArgumentCheck.notNull(expression, "expression");

        return new ComputedVarRef(propertyRef,
                new QualifiedName(propertyRef.getParent().getAlias(), propertyRef.getOutputName()), expression, propertyRef.getConceptualPropertyType());
    }

    /**
     * The caller supplies the name and type directly; the type is not null-checked.
     */
    static ComputedVarRef makeComputedVarRef(PropertyRef propertyRef, SwqlExpression expression, QualifiedName name, TypeInformation conceptualPropertyType) {
        ArgumentCheck.notNull(propertyRef, "propertyRef");
        ArgumentCheck.notNull(expression, "expression");
        ArgumentCheck.notNull(name, "name");

        return new ComputedVarRef(propertyRef, name, expression, conceptualPropertyType);
    }

    static ComputedVarRef changeRelationName(ComputedVarRef original, String newRelationName) {
        ArgumentCheck.notNull(original, "original");
        ArgumentCheck.notNullOrEmpty(newRelationName, "newRelationName");

        // Carries over the property reference, expression, type and XML path under the new
        // relation name.
        ComputedVarRef res = new ComputedVarRef(original.getPropertyRef(),
                new QualifiedName(newRelationName, original.getOutputName()), original.getExpression(), original.getTypeInformation());
        res.setXmlPath(original.getXmlPath());
        return res;
    }

    /**
     * Accepts a variable of any kind and re-creates it as a SetOp variable, keeping its name
     * parts, type, property reference and XML path.
     */
    static SetOpVarRef makeSetOpVarRef(VarRef original) {
        ArgumentCheck.notNull(original, "original");
        return new SetOpVarRef(original.getPropertyRef(), new QualifiedName(original.getRelationName(), original.getOutputName()),
                original.getTypeInformation(), original.getXmlPath());
    }

    static SetOpVarRef changeRelationName(SetOpVarRef original, String newRelationName) {
        ArgumentCheck.notNull(original, "original");
        ArgumentCheck.notNullOrEmpty(newRelationName, "newRelationName");
        // The output name, type, property reference and XML path are kept; only the relation name
        // is replaced.
        return new SetOpVarRef(original.getPropertyRef(), new QualifiedName(newRelationName, original.getOutputName()),
                original.getTypeInformation(), original.getXmlPath());
    }
}
