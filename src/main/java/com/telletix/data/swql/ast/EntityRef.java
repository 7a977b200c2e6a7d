/*
 * A query-tree reference that takes one of two roles, fixed at construction: a conceptual
 * reference wrapping an EntityType, or a storage reference wrapping an IStorageElement table.
 * Conceptual refs hold maps of property, computed-property and navigation-property refs, and
 * create child storage refs through makeTableEntityRef. Storage refs hold column refs created by
 * makeColumnRef. Most accessors check isStorage first and throw InvalidOperationException when
 * called on the wrong role. Every map is wrapped in ListOrderedMap, so iteration follows insertion
 * order.
 */
package com.telletix.data.swql.ast;

import com.telletix.data.ArgumentException;
import com.telletix.data.ArgumentNullException;
import com.telletix.data.InvalidOperationException;
import com.telletix.data.entity.schemamodel.EntityType;
import com.telletix.data.entity.schemamodel.IEntityType;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.entity.schemamodel.IStorageElement;
import com.telletix.data.entity.schemamodel.Property;
import com.telletix.data.swql.IConceptualEntityReference;
import com.telletix.data.swql.IParameterValueExpression;
import com.telletix.data.swql.IPropertyReference;
import com.telletix.data.swql.IStorageEntityReference;
import com.telletix.data.util.IterableUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.collections.map.ListOrderedMap;
import org.apache.commons.lang.StringUtils;

public class EntityRef implements IConceptualEntityReference, IStorageEntityReference { 
    private String alias;
    private final boolean isStorage;
    private final EntityType entity;

    /**
     * Callers fill this through getPropertyRefs. ListOrderedMap keeps insertion order, which a
     * bare HashMap would lose.
     */
    private Map<String, PropertyRef> properties = ListOrderedMap.decorate(new HashMap<String, PropertyRef>());
    private Map<String, PropertyRef> computedProperties = ListOrderedMap.decorate(new HashMap<String, PropertyRef>());
    /**
     * Child storage refs keyed by alias, filled only by makeTableEntityRef.
     */
    private Map<String, EntityRef> tables = ListOrderedMap.decorate(new HashMap<String, EntityRef>());

    /**
     * With CASE_INSENSITIVE_ORDER, lookups ignore case, so "Nodes" and "nodes" are one key;
     * ListOrderedMap still iterates in insertion order.
     */
    private Map<String, NavigationPropertyRef> navigationPropertyRefs = ListOrderedMap.decorate(new TreeMap<String, NavigationPropertyRef>(String.CASE_INSENSITIVE_ORDER));

    // If this is an entity type, isStorage is false
    // Else this is a table, isStorage is true

    private IStorageElement table;
    /**
     * Column refs of a storage ref, keyed by the alias given to makeColumnRef.
     */
    private Map<String, PropertyRef> columns = ListOrderedMap.decorate(new HashMap<String, PropertyRef>());
    /**
     * Null until setArguments is called; both getters return it unchanged.
     */
    private List<? extends IParameterValueExpression> arguments;

    /**
     * Builds a conceptual ref with no entity and no alias, so getEntityType returns null here.
     */
    public EntityRef() {
        this.isStorage = false;
        this.entity    = null;
    }
    
    /**
     * Private, so storage refs come into being only through makeTableEntityRef and are registered
     * in the parent's tables map. A null alias and an empty alias are rejected with different
     * exceptions.
     */
    private EntityRef(IStorageElement table, String alias) {
        if (table == null) {
            throw new ArgumentNullException("table");
        }

        if (alias == null) {
            throw new ArgumentNullException("alias");
        }

        if (StringUtils.isEmpty(alias)) {
            throw new ArgumentException("alias is empty");
        }

        this.table = table;
        this.alias = alias;
        this.isStorage = true;
        this.entity = null;
    }

    /**
     * Creates a new EntityRef that refers to the specified EntityType. The alias will be set from the entity Name.
     */
    public EntityRef(IEntityType entity) {
        // The cast throws ClassCastException if the argument is some other IEntityType
        // implementation.
        this((EntityType) entity);
    }

    public EntityRef(EntityType entity) {
        if (entity == null) {
            throw new ArgumentNullException("entity");
        }
        this.entity = entity;
        this.alias  = entity.getName(); // Default alias to the entity name
        this.isStorage = false;
    }

    @Override
    public IEntityType getEntity() {
        return getEntityType();
    }

    /**
     * If Not IsStorage, the conceptual entity type
     */ 
    public EntityType getEntityType() {

        // Role guard: conceptual-only members reject storage refs.
        if (isStorage()) {
            throw new InvalidOperationException("Not valid on a storage entity");
        }

        return this.entity;
    }

    public Iterable<EntityRef> getTables() {
        if (isStorage()) {
            throw new InvalidOperationException("Not valid on a storage entity");
        }

        // Yields the child table refs in the order they were made.
        return tables.values();
    }

    public Map<String, PropertyRef> getPropertyRefs() {
        if (isStorage()) {
            throw new InvalidOperationException("Not valid on a storage entity");
        }

        // Returns the live map, not a copy, so callers add property refs by putting into it.
        return properties;
    }

    public Map<String, PropertyRef> getComputedPropertyRefs() {

        if (isStorage()) {
            throw new InvalidOperationException("Not valid on a storage entity");
        }

        return computedProperties;
    }

    public Map<String, NavigationPropertyRef> getNavigationPropertyRefs() {
        if (isStorage()) {
            throw new InvalidOperationException("Not valid on a storage entity");
        }

        return navigationPropertyRefs;
    }

    @Override
    public IStorageElement getTable() {
        if (!isStorage()) {
            throw new InvalidOperationException("Not valid on a conceptual entity");
        }

        return this.table;
    }

    public Iterable<PropertyRef> getColumns() {

        if (!isStorage()) {
            throw new InvalidOperationException("Use the PropertyRefs property");
        }

        return columns.values();
    }

    /**
     * Package-private, so other AST classes in this package can branch on the role.
     */
    boolean isStorage() {
        return this.isStorage;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * If IsStorage, returns the fully qualified table name.
     * Else, returns the entity name.
     */
    @Override
    public String getFullName() {
        // For example, a storage ref reports its table's identity, while a conceptual ref reports
        // the entity's full name, not its alias.
        return isStorage() ? this.table.getIdentity() : entity.getFullName();
    }

    public List<? extends IParameterValueExpression> getArgumentsList() {
        return this.arguments;
    }

    public void setArguments(Iterable<? extends IParameterValueExpression> newArgs) {
        // Stored as a List so getArgumentsList can expose indexed access.
        this.arguments = IterableUtils.toList(newArgs);
    }

    @Override
    public Iterable<? extends IParameterValueExpression> getArguments() {
        return this.arguments;
    }
    
    public Iterable<IProperty> getPropertySet() {
        // A HashSet drops duplicates when two refs point at an equal IProperty, and it gives no
        // iteration order.
        HashSet<IProperty> propertySet = new HashSet<IProperty>();

        // Picks columns or properties by role, so this works on both kinds of ref without hitting
        // a guard.
        Iterable<PropertyRef> refs = this.isStorage() ? columns.values() : properties.values();
        for (PropertyRef propertyRef : refs) {
            propertySet.add(propertyRef.getProperty());
        }

        return propertySet;
    }

    public PropertyRef tryGetReferencedProperty(Property property) {
        if (property == null) {
            throw new  ArgumentNullException("property");
        }

        if (isStorage()) {
            throw new InvalidOperationException("Invalid on a storage entity /*ref*/");
        }

        // Linear scan comparing each ref's property identity with the given property's full name.
        // The first match in insertion order wins, and null means no match.
        for(Map.Entry<String, PropertyRef> pair: this.properties.entrySet()) {
            if (StringUtils.equals(pair.getValue().getProperty().getIdentity(), property.getFullName())) {
                return pair.getValue();
            }
        }

        return null;
    }

    public EntityRef tryGetTableEntityRef(String alias) {
        if (alias == null) {
            throw new  ArgumentNullException("alias");
        }

        if (isStorage()) {
            throw new InvalidOperationException("Invalid on a storage entity /*ref*/");
        }

        // Plain HashMap lookup, so alias case must match exactly; returns null if absent.
        return tables.get(alias);
    }

    public EntityRef makeTableEntityRef(IStorageElement table, String alias) {
        if (table == null) {
            throw new  ArgumentNullException("tableRef");
        }

        if (alias == null) {
            throw new  ArgumentNullException("alias");
        }

        if (isStorage()) {
            throw new InvalidOperationException("Invalid on a storage entity /*ref*/");
        }

        EntityRef tableEntityRef;
        tableEntityRef = new EntityRef(table, alias);
        // Reusing an alias replaces the earlier child ref under that key.
        tables.put(alias, tableEntityRef);

        return tableEntityRef;
    }

    /**
     * Formats a property name as its fully qualified name, including the table name.
     *
     * @return The fully qualified name
     */
    public String makeFullName(String propertyName) {
        if (!isStorage()) {
            throw new InvalidOperationException("Invalid on a conceptual entity /*ref*/");
        }

        // Delegates to the static overload with this ref's own table.
        return makeFullName(table, propertyName);
    }

    /**
     * Formats a table and column name.
     * 
     * @return The fully qualified name 
     */
    public static String makeFullName(IStorageElement table, String propertyName) {               
        // For example, identity "dbo.Nodes" and property "Name" give "dbo.Nodes.Name".
        return table.getIdentity() + "." + propertyName;
    }
    
    public PropertyRef getColumnRef(String alias) {
        if (alias == null) {
            throw new  ArgumentNullException("alias");
        }

        if (!isStorage()) {
            throw new  InvalidOperationException("Invalid on a conceptual entity /*ref*/");
        }

        // Returns null when no column was registered under this alias.
        return columns.get(alias);
    }

    public PropertyRef makeColumnRef(PropertyRef property, IProperty column, String fullName, String alias) {
        if (property == null) {
            throw new  ArgumentNullException("property");
        }

        if (column == null) {
            throw new  ArgumentNullException("column");
        }

        if (fullName == null) {
            throw new  ArgumentNullException("fullName");
        }

        if (alias == null) {
            throw new  ArgumentNullException("alias");
        }

        if (!isStorage()) {
            throw new InvalidOperationException("Invalid on a non storage entity /*ref*/");
        }

        // The new column ref is given this storage ref as its owner, stored under alias (replacing
        // any earlier one), and returned.
        StoragePropertyRef propertyRef = new StoragePropertyRef(this, property, column, fullName, alias);
        columns.put(alias, propertyRef);
        return propertyRef;
    }

   @Override
    public Iterable<? extends IPropertyReference> getProperties() {
        // Dispatching on role means this never trips the role guards in getColumns or
        // getPropertyRefs.
        return isStorage() ? getColumns() : getPropertyRefs().values();
    }

}
