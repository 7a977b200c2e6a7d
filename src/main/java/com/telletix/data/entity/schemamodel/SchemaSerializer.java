/*
 * Walks a schema tree as a visitor and writes it out as XML through a single StAX XMLStreamWriter.
 * The static Serialize overloads build a serializer around a writer and start the walk with
 * schema.accept; the String overload writes into a byte buffer and decodes it. Visit(Schema)
 * writes the root element and then the providers, informationModel, storageModel and modelsMapping
 * sections in that fixed order. Most Visit methods open an element, write its attributes, recurse
 * into children through accept or VisitElements, then close it, so start and end calls stay
 * balanced on the shared writer. Every XMLStreamException is rethrown wrapped in a
 * RuntimeException.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.IMap;
import com.telletix.data.entity.mapping.ArgumentMapping;
import com.telletix.data.entity.mapping.EntityMappingPartition;
import com.telletix.data.entity.mapping.EntityTypeConditionElement;
import com.telletix.data.entity.mapping.EntityTypeMapping;
import com.telletix.data.entity.mapping.MappingFragment;
import com.telletix.data.entity.mapping.PropertyMapping;
import com.telletix.data.entity.mapping.RelatedStorageElement;
import com.telletix.data.entity.mapping.RelationshipMapping;
import com.telletix.data.entity.mapping.RelationshipMappingFragment;
import com.telletix.data.entity.mapping.RelationshipPartition;
import com.telletix.data.entity.mapping.TransformElement;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.lang.StringUtils;

public class SchemaSerializer
    extends SchemaElementVisitor<Object> {
  /**
   * The one writer all visits append to; its current position is shared state, so attributes can
   * only be added while the element just opened has no child content yet.
   */
  private final XMLStreamWriter _w;

  /**
   * Writes nothing itself; the writer must already be positioned where the schema's XML belongs.
   */
  protected SchemaSerializer(XMLStreamWriter w) {
    super();
    _w = w;
  }

  /**
   * Serialize to a <i>XMLStreamWriter</i>
   */
  public static void Serialize(SchemaElement schema, XMLStreamWriter w) {
    // The writer is neither flushed nor closed here, so the caller keeps control of it and must
    // finish it.
    SchemaSerializer serializer = new SchemaSerializer(w);
    schema.accept(serializer);
  }


  /**
   * Serialize to an <i>OutputStream</i> using the default XML Stream implementation
   */
  public static void Serialize(SchemaElement schema, OutputStream stream) {
    // newFactory locates the default StAX implementation through the standard factory lookup.
    XMLOutputFactory factory = XMLOutputFactory.newFactory();
    XMLStreamWriter w = null;
    try {
      w = factory.createXMLStreamWriter(stream);
      SchemaSerializer serializer = new SchemaSerializer(w);
      schema.accept(serializer);
    } catch (XMLStreamException e) {
      // Checked StAX errors become unchecked so the visitor methods, which return Object and
      // declare no exceptions, can propagate them.
      throw new RuntimeException(e);
    } finally {
      try {
        // Closing the writer in finally flushes buffered output; under the StAX contract close
        // does not close the underlying stream. An exception thrown here replaces any exception
        // already propagating from the try block.
        if (w != null) w.close();
      } catch (XMLStreamException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Serialize a schema element to a string
   */
  public static String Serialize(SchemaElement schema) {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    Serialize(schema, stream);
    try {
      // The buffered bytes are decoded as UTF-8; every JVM supports that charset, but the checked
      // UnsupportedEncodingException still has to be handled.
      return stream.toString("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public Object Visit(Schema schema) {
    try {
      // The root is written with an empty prefix plus a default namespace declaration, so the
      // unqualified child elements written later sit in that namespace in the output document.
      _w.writeStartElement("", "schema", "http://schemas.telletix.com/2008/12/InformationServiceSchema");
      _w.writeDefaultNamespace("http://schemas.telletix.com/2008/12/InformationServiceSchema");
      // Section order is fixed: providers, then the information model, storage model and mappings,
      // each wrapped in its own container element.
      SerializeProviders(schema.getProviders());
      SerializeInformationModel(schema);
      SerializeStorage(schema);
      SerializeMappings(schema);
      _w.writeEndElement();

      return null;
    } catch (XMLStreamException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Unlike SerializeMappings, this method wraps its own exceptions instead of declaring them,
   * although both run inside the try of Visit(Schema).
   */
  private void SerializeProviders(Iterable<? extends IProviderElement> providers) {
    try {
      _w.writeStartElement("providers");
      VisitElements(providers);
      _w.writeEndElement();
    } catch (XMLStreamException e) {
      throw new RuntimeException(e);
    }
  }

  private void SerializeMappings(Schema schema) throws XMLStreamException {
    _w.writeStartElement("modelsMapping");

    // Entity mappings are written before relationship mappings, and both go inside the one
    // modelsMapping element.
    VisitElements(schema.getMappings());
    VisitElements(schema.getRelationshipMappings());

    _w.writeEndElement();

  }

  @Override
  public Object Visit(EntityTypeMapping entityTypeMapping) {
    writeStartElement("entityMapping");

    // Written unconditionally through writeAttribute, unlike EmitAttribute, which drops empty
    // values.
    writeAttribute("entity", entityTypeMapping.getEntityTypeName());

    this.VisitElements(entityTypeMapping.getPartitions());

    writeEndElement();

    return null;
  }

  /**
   * These three helpers wrap the writer calls so that the visit methods need no try blocks of
   * their own.
   */
  private void writeAttribute(String name, String value) {
    try {
      _w.writeAttribute(name, value);
    } catch (XMLStreamException e) {
      throw new RuntimeException(e);
    }
  }

  private void writeEndElement() {
    try {
      _w.writeEndElement();
    } catch (XMLStreamException e) {
      throw new RuntimeException(e);
    }
  }

  private void writeStartElement(String string) {
    try {
      _w.writeStartElement(string);
    } catch (XMLStreamException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public Object Visit(EntityMappingPartition element) {
    writeStartElement("entityMappingPartition");

    this.VisitElements(element.getMappingFragments());

    writeEndElement();

    return null;
  }

  @Override
  public Object Visit(RelationshipMapping element) {
    writeStartElement("relationshipMapping");

    writeAttribute("relationship", element.getIdentity());

    this.VisitElements(element.getPartitions());

    writeEndElement();

    return null;
  }

  /**
   * Emits the same element name as the relationship fragment visit; a reader can tell the two
   * apart only by their parent element.
   */
  @Override
  public Object Visit(MappingFragment element) {
    writeStartElement("mappingFragment");

    writeAttribute("storage", element.getStorageEntityName());

    // Children appear in a fixed order: property mappings, then argument mappings, then type
    // conditions.
    this.VisitElements(element.getMappings());
    this.VisitElements(element.getArgumentMappings());
    this.VisitElements(element.getEntityTypeConditions());

    writeEndElement();

    return null;
  }

  @Override
  public Object Visit(PropertyMapping element) {
    writeStartElement("propertyMapping");

    writeAttribute("source", element.getProperty());
    writeAttribute("destination", element.getColumn());

    // The transform is optional; a nested transform element appears only when one is set.
    if (element.getTransform()!=null)
      element.getTransform().accept(this);

    writeEndElement();

    return null;
  }

  @Override
  public Object Visit(TransformElement element) {
    writeStartElement("transform");
    writeAttribute("function", element.getFunctionName());
    writeEndElement();
    return null;
  }

  @Override
  public Object Visit(EntityTypeConditionElement element) {
    writeStartElement("entityTypeCondition");
    writeAttribute("columnName", element.getColumnName());
    writeAttribute("value", element.getValue());
    writeEndElement();
    return null;
  }

  @Override
  public Object Visit(EntityVerb element) {
    writeStartElement("verb");
    writeAttribute("name", element.getIdentity());
    writeAttribute("method", element.getMethodName());
    writeAttribute("codebehind", element.getCodeBehind());
    // Access control is visited inside the verb element; a disabled AccessControl writes nothing
    // there.
    element.getAccessControl().accept(this);

    writeEndElement();
    return null;
  }

  @Override
  public Object Visit(RelationshipPartition element) {
    writeStartElement("relationshipPartition");

    this.VisitElements(element.getMappingFragments());

    writeEndElement();

    return null;
  }

  @Override
  public Object Visit(RelationshipMappingFragment element) {
    writeStartElement("mappingFragment");

    writeAttribute("storage", element.getStorageEntityName());

    this.VisitElements(element.getMappings());
    this.VisitElements(element.getRelatedStorages());

    writeEndElement();

    return null;
  }

  @Override
  public Object Visit(RelatedStorageElement element) {
    writeStartElement("relatedStorage");
    writeAttribute("storage", element.getIdentity());
    writeEndElement();
    return null;
  }

  @Override
  public Object Visit(ArgumentMapping element) {
    writeStartElement("argumentMapping");
    writeAttribute("source", element.getSource());
    writeAttribute("destination", element.getDestination());
    writeEndElement();
    return null;
  }

  private void SerializeStorage(Schema schema) {
    writeStartElement("storageModel");

    this.VisitElements(schema.getStorageEntities());

    writeEndElement();

  }

  private void SerializeInformationModel(Schema schema) {
    writeStartElement("informationModel");

    this.VisitElements(schema.getMetadataInfo());
    this.VisitElements(schema.getEntities());
    this.VisitElements(schema.getRelationships());

    writeEndElement();

  }

  @Override
  public Object Visit(EntityType entityType) {
    // Injected entity types produce no element at all, so they never appear in the output.
    if (entityType.isInjected())
      return null;

    writeStartElement("entity");
    // attributes
    this.Visit((SchemaElement) entityType);

    if (StringUtils.isNotEmpty(entityType.getBaseTypeName()))
      writeAttribute("base", entityType.getBaseTypeName());

    this.EmitAttribute("displayNamePlural", entityType.getDisplayNamePlural());
    // A dynamic type gets dynamic="true" plus provider and never federated or abstract; a
    // non-dynamic type gets federated or abstract only when true.
    if (entityType.isDynamic()) {
      this.EmitAttribute("dynamic", entityType.isDynamic(), false);
      this.EmitAttribute("provider", entityType.getProviderName());
    } else {
      this.EmitAttribute("federated", entityType.isFederated(), false);
      this.EmitAttribute("abstract", entityType.isAbstract(), false);
    }
    // These flags default to true, so they appear only as "false".
    this.EmitAttribute("autogenerateUri", entityType.getAutogenerateUri(), true);
    this.EmitAttribute("autogenerateInstanceType", entityType.getAutogenerateInstanceType(), true);

    // Metadata entries become attributes of the entity element, so this must run before any child
    // element is written below.
    HandleMetadata(entityType.getMetadata());

    // Children follow a fixed order: access control, keys, properties, verbs, then arguments.
    entityType.getAccessControl().accept(this);
    entityType.getKeys().accept(this);
    this.VisitElements(entityType.getProperties());
    this.VisitElements(entityType.getVerbs());
    entityType.getArguments().accept(this);

    writeEndElement();

    return null;
  }

  /**
   * Each metadata entry becomes one attribute named by its key; entries with an empty or null
   * value are skipped by EmitAttribute.
   */
  private void HandleMetadata(IMap<String, IMetadata> metaData) {
    for (IMetadata md : metaData)
      this.EmitAttribute(md.getKey(), md.getValue());
  }

  @Override
  public Object Visit(Property property) {
    // Properties injected by a relationship are left out, so only declared properties are written.
    if (property.isInjectedByRelationship())
      return null;
    writeStartElement("property");

    this.Visit((SchemaElement) property);
    this.EmitAttribute("type", property.getTypeName());

    // Properties whose parent is a storage element get only the common attributes, type and
    // metadata; the value, range, flag and units attributes apply to other properties only.
    if (!(property.getParent() instanceof StorageElement)) {
      this.EmitAttribute("defaultValue", property.getDefaultValue());
      this.EmitAttribute("minValue", property.getMinValue());
      this.EmitAttribute("maxValue", property.getMaxValue());
      this.EmitAttribute("key", property.isKey(), false);
      this.EmitAttribute("metric", property.isMetric(), false);
      this.EmitAttribute("units", property.getUnits());
      // sortable defaults to true and so appears only as sortable="false"; the other flags appear
      // only when true.
      this.EmitAttribute("sortable", property.isSortable(), true);
      this.EmitAttribute("groupBy", property.groupBy(), false);
      this.EmitAttribute("filterBy", property.filterBy(), false);
      HandleMetadata(property.getMetadata());
    } else {
      // for storage properties, just output the metadata
      for (IMetadata m : property.getMetadata()) {
        this.EmitAttribute(m.getKey(), m.getValue());
      }

    }

    property.getAccessControl().accept(this);

    writeEndElement();

    return null;
  }

  @Override
  public Object Visit(NavigationProperty element) {
    // Navigation properties produce no XML.
    return null;// nothing to do here
  }

  @Override
  public Object Visit(AccessControl accessControl) {
    // A disabled access control writes no element, even if it holds allow rules.
    if (!accessControl.isEnabled())
      return null;
    writeStartElement("accessControl");

    VisitElements(accessControl.getAllowRules());

    writeEndElement();

    return null;
  }

  @Override
  public Object Visit(AccessControlRule rule) {
    writeStartElement("allow");

    // The operations value is converted to text by TranslateOperations; an empty result writes no
    // attribute.
    EmitAttribute("operations", AccessControlRule.TranslateOperations(rule.getOperations()));

    EmitAttribute("right", rule.getRight());

    writeEndElement();
    return null;
  }

  @Override
  public Object Visit(Relationship relationship) {
    writeStartElement("relationship");

    Visit(((SchemaElement) relationship));
    // base is written through EmitAttribute and so is omitted when empty.
    EmitAttribute("base", relationship.getBaseTypeName());

    HandleMetadata(relationship.getMetadata());

    relationship.getSource().accept(this);
    relationship.getTarget().accept(this);

    writeEndElement();
    return null;
  }

  @Override
  public Object Visit(RelationshipEnd end) {
    // "end" is kept as the element name only for an end type other than Source or Target.
    String elementName = "end";
    switch (end.getEndType()) {
      case Source:
        elementName = "source";
        break;
      case Target:
        elementName = "target";
        break;
    }
    writeStartElement(elementName);

    this.EmitAttribute("entity", end.getEntityTypeName());
    this.EmitAttribute("propertyName", end.getPropertyName());
    this.EmitAttribute("displayName", end.getPropertyDisplayName());
    this.EmitAttribute("groupBy", end.getGroupBy(), false);
    this.EmitAttribute("filterBy", end.getFilterBy(), false);
    HandleMetadata(end.getMetaData());
    // Key mappings follow the metadata so that all attributes are written before the first child
    // element.
    VisitElements(end.getPrimaryKeyMappings());

    writeEndElement();
    return null;
  }

  @Override
  public Object Visit(PrimaryKeyMappingElement mapping) {
    writeStartElement("primaryKeyMapping");
    this.EmitAttribute("primaryKeyName", mapping.getPrimaryKeyName());
    this.EmitAttribute("foreignKeyName", mapping.getForeignKeyName());
    writeEndElement();
    return null;
  }

  @Override
  public Object Visit(EntityTypeKeys keys) {
    // Zero keys means no keys element, so an entity without keys carries no empty placeholder.
    if (keys.count() == 0)
      return null;

    writeStartElement("keys");
    VisitElements(keys.getProperties());
    writeEndElement();

    return null;
  }

  @Override
  public Object Visit(PropertyReference propertyReference) {

    writeStartElement("propertyRef");
    Visit((SchemaElement) propertyReference);
    writeEndElement();

    return null;
  }

  /**
   * A flag is written only when it differs from its default; for example, value true with default
   * false writes "true", while false with default false writes nothing.
   */
  private void EmitAttribute(String attributeName, boolean value, boolean defaultValue) {
    if (value != defaultValue)
      writeAttribute(attributeName, Boolean.toString(value));
  }

  /**
   * Null or empty strings produce no attribute, so optional values simply disappear from the XML.
   */
  private void EmitAttribute(String attributeName, String value) {
    if (StringUtils.isNotEmpty(value))
      writeAttribute(attributeName, value);
  }

  @Override
  public Object Visit(StorageElement storageElement) {
    writeStartElement("storage");

    Visit((SchemaElement) storageElement);

    this.EmitAttribute("type", storageElement.getType());
    this.EmitAttribute("provider", storageElement.getProviderName());
    // tableName appears only when the internal storage element has a non-null table name and the
    // value returned is non-empty.
    if (storageElement.getInternalStorageElement().getTableName() != null)
      this.EmitAttribute("tableName", storageElement.getTableName());
    storageElement.getKeys().accept(this);
    this.VisitElements(storageElement.getProperties());
    // The defining query is written as child text, which the writer escapes; it comes after the
    // keys and properties and before the arguments.
    if (StringUtils.isNotEmpty(storageElement.getDefiningQuery()))
      writeElementString("definingQuery", storageElement.getDefiningQuery());

    storageElement.getArguments().accept(this);

    writeEndElement();

    return null;
  }

  /**
   * Writes a complete element holding only text, with no attributes.
   */
  private void writeElementString(String string, String defQuerySt) {
    try {
      _w.writeStartElement(string);
      _w.writeCharacters(defQuerySt);
      _w.writeEndElement();
    } catch (XMLStreamException e) {
      throw new RuntimeException(e);
    }

  }

  @Override
  public Object Visit(EntityArguments arguments) {
    // An empty argument list writes no arguments element.
    if (arguments.count() == 0)
      return null;

    writeStartElement("arguments");

    this.VisitElements(arguments.getArguments());

    writeEndElement();

    return null;
  }

  @Override
  public Object Visit(EntityArgument entityArgument) {
    writeStartElement("argument");
    this.Visit((SchemaElement) entityArgument);
    // The argument type is written unconditionally, after the common attributes.
    writeAttribute("type", entityArgument.getArgumentType());
    writeEndElement();
    return null;
  }

  @Override
  public Object Visit(SchemaElement schemaElement) {

    // Shared by many visits to add the common attributes to whichever element is currently open;
    // it opens no element of its own.
    this.EmitAttribute("name", schemaElement.getIdentity());
    this.EmitAttribute("displayName", schemaElement.getDisplayName());
    this.EmitAttribute("description", schemaElement.getDescription());
    return null;
  }

  @Override
  public Object Visit(ProviderElement provider) {
    writeStartElement("provider");

    // name and type are always written, even when empty, before the settings and then the
    // functions.
    writeAttribute("name", provider.getIdentity());
    writeAttribute("type", provider.getTypeName());

    this.VisitElements(provider.getSettings());
    this.VisitElements(provider.getFunctions());

    writeEndElement();

    return null;
  }

  @Override
  public Object Visit(FunctionElement function) {
    // Writes straight to _w, so a single try covers every call.
    try {
      _w.writeStartElement("function");
      _w.writeAttribute("name", function.getIdentity());
      if (StringUtils.isNotEmpty(function.getTypeName()))
        _w.writeAttribute("type", function.getTypeName());
      _w.writeAttribute("returnType", function.getReturnTypeName());
      // supportsPassthrough appears only when true, so its value is always "true".
      if (function.supportsPassthrough())
        _w.writeAttribute("supportsPassthrough", Boolean.toString(function.supportsPassthrough()));
      if (StringUtils.isNotEmpty(function.getInverse()))
        _w.writeAttribute("inverse", function.getInverse());
      _w.writeEndElement();

      return null;
    } catch (XMLStreamException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public Object Visit(SettingElement setting) {
    try {
      _w.writeStartElement("setting");
      _w.writeAttribute("key", setting.getKey());
      _w.writeAttribute("value", setting.getValue());
      _w.writeEndElement();
      return null;
    } catch (XMLStreamException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public Object Visit(MetadataInfo element) {
    try {
      _w.writeStartElement("metadata");
      // getTarget() must be non-null, since calling toString() on null throws a
      // NullPointerException.
      EmitAttribute("target", element.getTarget().toString());
      EmitAttribute("name", element.getPropertyName());
      EmitAttribute("type", element.getPropertyType());
      EmitAttribute("localizable", element.isLocalizable(), false);
      EmitAttribute("inheritable", element.isInheritable(), false);
      _w.writeEndElement();
      return null;
    } catch (XMLStreamException e) {
      throw new RuntimeException(e);
    }
  }


}
