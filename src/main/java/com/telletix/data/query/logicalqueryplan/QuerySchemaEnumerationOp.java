/*
 * Describes the result columns of a SELECT statement as rows instead of running the query. The
 * constructor declares six computed output variables (Index, Name, Alias, Type, DataType, Entity).
 * It then walks the statement's full select list once and builds one SchemaInfo per column, in
 * select-list order. The collected rows are exposed through getSchemaInfos. Visitors reach the op
 * through the two accept overloads.
 */
package com.telletix.data.query.logicalqueryplan;

import com.telletix.data.ArgumentOutOfRangeException;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.swql.ValueType;
import com.telletix.data.swql.ast.ColumnExpression;
import com.telletix.data.swql.ast.ComputedPropertyRef;
import com.telletix.data.swql.ast.ConstantExpression;
import com.telletix.data.swql.ast.EntityRef;
import com.telletix.data.swql.ast.PropertyRef;
import com.telletix.data.swql.ast.PropertyRefKind;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.StoragePropertyRef;
import com.telletix.data.swql.ast.StoragePropertyRefWrapper;
import com.telletix.data.swql.ast.QualifiedName;
import com.telletix.data.util.TypeHelper;
import com.telletix.data.util.TypeInformation;

import java.util.ArrayList;

public class QuerySchemaEnumerationOp extends Op {
    /**
     * Holds one row of the schema listing, with one field per declared output column. The fields
     * are public and are also written directly by the constructor.
     */
    public class SchemaInfo {
        public int index;
        public String name;
        public String alias;
        public String type;
        public String dataType;
        public String entity;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDataType() {
            return dataType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public String getEntity() {
            return entity;
        }

        public void setEntity(String entity) {
            this.entity = entity;
        }
    }

    /**
     * Filled only by the constructor, one entry per select column, and returned as-is by
     * getSchemaInfos.
     */
    ArrayList<SchemaInfo> infos = new ArrayList<SchemaInfo>();

    public Iterable<SchemaInfo> getSchemaInfos() {
        return infos;
    }

    /**
     * The output list must be set before the loop, but the two steps share no state, so building
     * the rows does not depend on it.
     */
    public QuerySchemaEnumerationOp(SelectStatement selectStatement) {
        ArrayList<VarRef> outputs = new ArrayList<VarRef>();

        outputs.add(makeVarRef("Index", ValueType.Int));
        outputs.add(makeVarRef("Name", ValueType.String));
        outputs.add(makeVarRef("Alias", ValueType.String));
        outputs.add(makeVarRef("Type", ValueType.String));
        outputs.add(makeVarRef("DataType", ValueType.String));
        outputs.add(makeVarRef("Entity", ValueType.String));
        setOutputs(outputs);

        // Indexes are zero-based and follow select-list order, so the third column gets index 2.
        int index = 0;
        for (ColumnExpression column : selectStatement.getSelectClauseFull().getColumnsList()) {

            SchemaInfo info = new SchemaInfo();
            info.setIndex(index);
            info.setAlias(column.getPropertyReference().getOutputName());
            // Yields "property" or "computed"; any other reference kind makes getTypeString throw
            // and aborts construction.
            info.setType(getTypeString(column.getPropertyReference().getKind()));
            info.setDataType(column.getPropertyReference().getConceptualPropertyType().getClrTypeName());
            // Only storage property references, plain or wrapped, resolve to a schema property.
            // Other references, such as computed ones, keep prop null and leave name and entity
            // null in the row.
            IProperty prop = null;
            if (column.getPropertyReference() instanceof StoragePropertyRef) {
                StoragePropertyRef storagePropertyRef = (StoragePropertyRef) column.getPropertyReference();
                prop = storagePropertyRef.getConceptualProperty().getProperty();
            }
            else if (column.getPropertyReference() instanceof StoragePropertyRefWrapper) {
                StoragePropertyRefWrapper storagePropertyRefWrapper = (StoragePropertyRefWrapper) column.getPropertyReference();
                prop = storagePropertyRefWrapper.getProperty();
            }
            if (prop != null){
                // Name is the property's full name, and entity is the full name of the property's
                // parent.
                info.name = prop.getFullName();
                info.entity = prop.getParent().getFullName();
            }

            infos.add(info);

            index++;
        }
    }

    /**
     * Maps the three property-like reference kinds to "property" and the subquery and computed
     * kinds to "computed".
     */
    private static String getTypeString(PropertyRefKind kind) {
        switch(kind) {
            case ConceptualProperty:
            case StorageColumn:
            case NavigationProperty:
                return "property";

            case SubQuery:
            case ComputedExpression:
                return "computed";
            // Any kind not listed above raises ArgumentOutOfRangeException naming "kind".
            default:
                throw new ArgumentOutOfRangeException("kind");
        }
    }

    /**
     * Builds a computed output variable under a synthetic entity aliased "QueryResultFormat". The
     * property reference gets its type information from TypeHelper for the given ValueType, and
     * that same type is passed on to the VarRef.
     */
    private static ComputedVarRef makeVarRef(String name, ValueType type){
        EntityRef entityRef = new EntityRef();
        entityRef.setAlias("QueryResultFormat");

        PropertyRef propertyRef = new ComputedPropertyRef(name);
        propertyRef.setParentEntityRef(entityRef);
        TypeInformation typeInformation = TypeHelper.getTypeInformation((type));
        propertyRef.setConceptualPropertyType(typeInformation);
        // The two-part name ("Output", name) meets VarRef's rule of exactly two name parts, and a
        // constant "0" of the column's type is used as the expression.
        return VarRefFactory.makeComputedVarRef(
            propertyRef,
            new ConstantExpression(type, "0"),
            new QualifiedName("Output", name),
            propertyRef.getConceptualPropertyType());
    }

    @Override
    public void accept(OpVisitor visitor, Node node) {
        // Null arguments are rejected with IllegalArgumentException here, before the visitor is
        // dispatched.
        if (visitor == null) {
            throw new IllegalArgumentException("Parameter name: visitor");
        }
        if (node == null) {
            throw new IllegalArgumentException("Parameter name: node");
        }
        visitor.visit(this, node);
    }

    @Override
    public  <T> T accept(OpVisitorOfT<T> visitor, Node node) {
        if (visitor == null) {
            throw new IllegalArgumentException("Parameter name: visitor");
        }
        if (node == null) {
            throw new IllegalArgumentException("Parameter name: node");
        }
        return visitor.visit(this, node);
    }
}
