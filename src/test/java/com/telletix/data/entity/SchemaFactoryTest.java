/*
 * Exercises SchemaFactory from a file on disk through reading, merging and resolving. It then
 * checks entities, inheritance, keys, navigation, relationships and mappings. The resolved schema
 * is serialized, read back and resolved again, and describe() dumps both schemas to text for
 * comparison. A relationship and properties are also built in code. Finally, malformed or
 * inconsistent XML is fed in to show which stage refuses it and with which error. The read()
 * helper wraps a body in a schema element, so the inline bodies hold informationModel and
 * modelsMapping sections.
 */
package com.telletix.data.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telletix.data.entity.mapping.IEntityTypeConditionElement;
import com.telletix.data.entity.mapping.IMappingFragment;
import com.telletix.data.entity.mapping.IRelationshipMapping;
import com.telletix.data.entity.schemamodel.EndType;
import com.telletix.data.entity.schemamodel.IEntityType;
import com.telletix.data.entity.schemamodel.IMetadataInfo;
import com.telletix.data.entity.schemamodel.INavigationProperty;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.entity.schemamodel.IPropertyReference;
import com.telletix.data.entity.schemamodel.IRelationship;
import com.telletix.data.entity.schemamodel.ISchema;
import com.telletix.data.entity.schemamodel.ISchemaResolveResult;
import com.telletix.data.entity.schemamodel.PropertyAttribute;
import com.telletix.data.entity.schemamodel.SchemaFactory;
import com.telletix.data.query.IDataProviderFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class SchemaFactoryTest {

	/** No entity of the test schemas is dynamic, so no data provider is ever asked for. */
	private static final IDataProviderFactory NO_PROVIDERS = connectionString -> null;

	/**
	 * A new factory per test, since JUnit creates a fresh test instance for each test method by
	 * default.
	 */
	private final SchemaFactory factory = new SchemaFactory();

	@Test
	void schemaFileLoadsResolvesAndSurvivesSerialization() throws Exception {
		// Paths.get on the resource URI needs the file to be on disk and not inside a jar.
		String path = Paths.get(getClass().getResource("/entity/TestSchema.xml").toURI()).toString();
		// The same read, merge, resolve sequence as the access fixtures use: mergeSchemas takes
		// the list of read schemas and resolve takes the merged result.
		ISchemaResolveResult result = factory.resolve(factory.mergeSchemas(List.of(factory.readSchemaFile(path))), NO_PROVIDERS);
		assertEquals(List.of(), result.getErrors());
		ISchema schema = result.getSchema();

		IEntityType node = schema.getEntity("Test.Node");
		IEntityType router = schema.getEntity("Test.Router");
		assertEquals("NodeID", node.getKeys().get(0).getName());
		assertEquals(1, node.getVerbs().count());
		// Access control at the entity level is off while NodeID's is on, so the entity flag and
		// the property flag are separate.
		assertFalse(node.getAccessControl().isEnabled());
		assertTrue(node.getProperty("NodeID", false).getAccessControl().isEnabled());

		assertEquals(node, router.getBaseType());
		// The second argument true includes inherited properties, so Router sees Node's key NodeID
		// with its key flag.
		assertTrue(router.getProperty("NodeID", true).isKey());
		assertEquals("System.String", router.getProperty("Caption", true).getTypeName());
		// getAllKeys counts inherited keys too; names() turns the references into a list so they
		// can be compared in order.
		assertEquals(List.of("NodeID"), names(router.getAllKeys()));

		// Only the first navigation property is taken, and the assertion below requires it to be
		// Interfaces.
		INavigationProperty interfaces = node.getNavigationProperties().iterator().next();
		assertEquals("Interfaces", interfaces.getName());
		assertEquals("Test.Interface", interfaces.getTargetEntityType().getFullName());
		// The other side of the navigation shows on Test.Interface as a property Node, whose type
		// name is the entity name.
		assertEquals("Test.Node", schema.getEntity("Test.Interface").getProperty("Node", false).getTypeName());
		IRelationship hosting = schema.getRelationship("Test.NodeHostsInterfaces");
		// The relationship found by name must be the same object Interface reports as its host
		// relationship.
		assertEquals(hosting, schema.getEntity("Test.Interface").getHostRelationship());

		// Takes the first fragment of the first partition of Router's mapping; getPartitions and
		// getMappingFragments are lists here.
		IMappingFragment routerFragment = schema.getEntityMapping("Test.Router").getPartitions().get(0).getMappingFragments().get(0);
		// A TreeSet equals any set with the same members, so the order of the mapped keys does not
		// matter.
		assertEquals(new TreeSet<>(List.of("NodeID", "Caption")), routerFragment.getMappings().keys());
		IEntityTypeConditionElement condition = routerFragment.getEntityTypeConditions().iterator().next();
		// The type condition is printed as column=value, so a mismatch shows both parts at once.
		assertEquals("Kind=Router", condition.getColumnName() + "=" + condition.getValue());

		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		// Serializes to bytes and reads them back with readSchema alone, with no merge step since
		// there is a single schema.
		schema.serialize(xml);
		ISchemaResolveResult reread = factory.resolve(factory.readSchema(new ByteArrayInputStream(xml.toByteArray()), "serialized"), NO_PROVIDERS);
		assertEquals(List.of(), reread.getErrors());
		// Checks the dump itself, so the equality below cannot pass on two empty dumps; the second
		// argument prints the dump when the check fails.
		assertTrue(describe(schema).contains("Test.NodeHostsInterfaces in Test.InterfacesTable [NodeID]\nEntity metadata Category"),
				describe(schema));
		// Equal dumps also need the reread schema to list entities, relationships, mappings and
		// metadata in the same order.
		assertEquals(describe(schema), describe(reread.getSchema()));

		// a relationship built in code (ends without metadata) serializes
		IRelationship built = factory.createRelationship("Test.Links", "System.Reference",
				factory.createRelationshipEnd(EndType.Source, "Test.Node", "Links", List.of()),
				factory.createRelationshipEnd(EndType.Target, "Test.Interface", "Linked", List.of()), "Links");
		ByteArrayOutputStream builtXml = new ByteArrayOutputStream();
		// createSchema takes six lists; only the relationship list is filled, and the built ends
		// have empty metadata lists.
		factory.createSchema(List.of(), List.of(), List.of(), List.of(built), List.of(), List.of()).serialize(builtXml);
		// The target end is written with its entity and propertyName attributes.
		assertTrue(builtXml.toString().contains("<target entity=\"Test.Interface\" propertyName=\"Linked\">"), builtXml.toString());

		// The IsKey entry of the attribute map sets isKey both ways, true here and false just
		// below.
		assertTrue(factory.createProperty(Map.of(PropertyAttribute.Name, "ID", PropertyAttribute.TypeName, "System.Int32",
				PropertyAttribute.IsKey, true)).isKey());
		assertFalse(factory.createProperty(Map.of(PropertyAttribute.Name, "ID", PropertyAttribute.TypeName, "System.Int32",
				PropertyAttribute.IsKey, false)).isKey());
	}

	@Test
	void invalidSchemasAreRefused() {
		// An unknown base type is refused at resolve time with EntitySchemaException, and its
		// message names the missing type.
		EntitySchemaException unknownBase = assertThrows(EntitySchemaException.class,
				() -> factory.resolve(read("<informationModel><entity name='Test.Orphan' base='Test.Missing'/></informationModel>"), NO_PROVIDERS));
		assertTrue(unknownBase.getMessage().contains("Test.Missing"), unknownBase.getMessage());

		// An unclosed root fails during reading; load errors are collected in a list, and the
		// first one has MalformedXml.
		EntitySchemaLoadException malformed = assertThrows(EntitySchemaLoadException.class, () -> read("<informationModel>"));
		assertEquals(ErrorCode.MalformedXml, malformed.getErrors().get(0).getErrorCode());

		// A property without a type attribute is refused while reading, with MissingAttribute.
		EntitySchemaLoadException untyped = assertThrows(EntitySchemaLoadException.class,
				() -> read("<informationModel><entity name='Test.A'><property name='P'/></entity></informationModel>"));
		assertEquals(ErrorCode.MissingAttribute, untyped.getErrors().get(0).getErrorCode());

		String entity = "<informationModel><entity name='Test.A'/></informationModel>";
		// Reading the same entity twice is accepted; the clash only appears at merge time, as
		// AlreadyDefined.
		EntitySchemaLoadException duplicate = assertThrows(EntitySchemaLoadException.class,
				() -> factory.mergeSchemas(List.of(read(entity), read(entity))));
		assertEquals(ErrorCode.AlreadyDefined, duplicate.getErrors().get(0).getErrorCode());

		EntitySchemaLoadException unknownStorage = assertThrows(EntitySchemaLoadException.class, () -> factory.resolve(read(
				"<informationModel><entity name='System.Entity' abstract='true'/>"
						+ "<entity name='Test.A'><property name='ID' type='System.Int32' key='true'/></entity></informationModel>"
						+ "<modelsMapping><entityMapping entity='Test.A'><mappingFragment storage='Test.NoSuchTable'>"
						+ "<propertyMapping source='ID' destination='ID'/></mappingFragment></entityMapping></modelsMapping>"), NO_PROVIDERS));
		// A mappingFragment that points at an undeclared storage entity is refused at resolve
		// time, and the exact message is checked.
		assertEquals("Storage entity 'Test.NoSuchTable' not found", unknownStorage.getErrors().get(0).getMessage());

		EntitySchemaLoadException noFragments = assertThrows(EntitySchemaLoadException.class, () -> factory.resolve(read(
				"<informationModel><entity name='System.Entity' abstract='true'/>"
						+ "<entity name='Test.A'><property name='ID' type='System.Int32' key='true'/></entity></informationModel>"
						+ "<modelsMapping><entityMapping entity='Test.A'/></modelsMapping>"), NO_PROVIDERS));
		// An entityMapping with no mappingFragment counts as having no partitions and is refused
		// with this message.
		assertEquals("No partitions specified for entity mapping 'Test.A'", noFragments.getErrors().get(0).getMessage());
	}

	/**
	 * Wraps the body in a schema root and reads it under the source name inline, so malformed
	 * input fails here before any resolve.
	 */
	private ISchema read(String body) {
		String xml = "<schema>" + body + "</schema>";
		return factory.readSchema(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "inline");
	}

	private static List<String> names(Iterable<IPropertyReference> references) {
		List<String> names = new ArrayList<>();
		// Keeps the iteration order of the references, so the order of the keys matters to the
		// assertion that uses this.
		references.forEach(r -> names.add(r.getName()));
		return names;
	}

	/** Entities with their properties (inherited included) and key flags, then relationships with their ends. */
	private static String describe(ISchema schema) {
		// Each section follows the schema's own iteration order, so two dumps are equal only when
		// both schemas list items in the same order.
		StringBuilder text = new StringBuilder();
		for (IEntityType entity : schema.getEntities()) {
			// A null base type name is appended as the text null.
			text.append(entity.getFullName()).append(" : ").append(entity.getBaseTypeName()).append('\n');
			for (IProperty property : entity.getProperties(true)) {
				text.append("  ").append(property.getName()).append(' ').append(property.getTypeName())
						.append(property.isKey() ? " key" : "").append('\n');
			}
		}
		for (IRelationship relationship : schema.getRelationships()) {
			text.append(relationship.getFullName()).append(' ').append(relationship.getSource().getEntityTypeName())
					.append(" -> ").append(relationship.getTarget().getEntityTypeName()).append('\n');
		}
		for (IRelationshipMapping mapping : schema.getRelationshipMappings()) {
			// Only the first fragment of the first partition is dumped, giving for example
			// "Test.NodeHostsInterfaces in Test.InterfacesTable [NodeID]".
			IMappingFragment fragment = mapping.getPartitions().get(0).getMappingFragments().get(0);
			text.append(mapping.getRelationship().getFullName()).append(" in ").append(fragment.getStorageEntityType().getFullName())
					.append(' ').append(fragment.getMappings().keys()).append('\n');
		}
		// Metadata lines come last, which is why the round-trip check finds "Entity metadata
		// Category" right after the mapping line.
		for (IMetadataInfo metadata : schema.getMetadataInfo()) {
			text.append(metadata.getTarget()).append(" metadata ").append(metadata.getPropertyName()).append(' ')
					.append(metadata.getPropertyType()).append(metadata.isLocalizable() ? " localizable" : "")
					.append(metadata.isInheritable() ? " inheritable" : "").append('\n');
		}
		return text.toString();
	}
}
