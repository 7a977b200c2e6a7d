/*
 * Builds the text of schema parsing and validation error messages through static factory methods,
 * none of which throws or records anything itself. Each method fills one format string with the
 * names or values it is given, so callers decide how the text is reported. The methods share no
 * state and may be called in any order.
 */
package com.telletix.data.entity.schemamodel;

import org.w3c.dom.Element;

class Errors {
    /**
     * Only the first argument is read as a format, so a '%' inside a supplied name is copied as it
     * is and a null argument prints as "null".
     */
    private static String FormatString(final String s, final Object... args) {
        return String.format(s, args);
    }

    static String AlreadyDefined(final String name) {
        return FormatString("The atttibute '%s' is already defined.", name);
    }

    static String EmptyName(final String name) {
        return FormatString("The attribute '%s' has no value.", name);
    }

    static String InvalidCardinality(final String value) {
        return FormatString("The value '%s' is not valid for Cardinality",
                value);
    }

    public static String InvalidEndCount(final String navigation) {
        return FormatString(
                "Invalid count of relationship ends for relationship '%s'.",
                navigation);
    }

    /**
     * Returns fixed text, since the message takes no values.
     */
    public static String InvalidEntitySpace() {
        return "Invalid entity space specified.";
    }

    static String InvalidKeyRelationshipCount(final String relationshipName) {
        return FormatString(
                "The specified list of keys do not match for relationship '%s'.",
                relationshipName);
    }

    /**
     * Integers go through %s, so MalformedXml(3, 14) yields "Malformed XML. [3],[14]".
     */
    static String MalformedXml(final int lineNumber, final int linePosition) {
        return FormatString("Malformed XML. [%s],[%s]", lineNumber,
                linePosition);
    }

    static String MappingAlreadyDefined(final String mappingName,
            final String columnName) {
        return FormatString(
                "More than one Mapping '%s' is attempting to define '%s'.",
                mappingName, columnName);
    }

    /**
     * The attribute name comes first and the element name second, the reverse of how the words
     * read in the message.
     */
    static String MissingAttribute(final String attribute, final String element) {
        return FormatString(
                "The attribute '%s' is not defined or has an invalid value for element '%s'.",
                attribute, element);
    }

    /**
     * Reads the element's tag name, so the element must not be null; the text is the same as the
     * String overload's.
     */
    static String MissingAttribute(final String attribute,
            final Element element) {
        return Errors.MissingAttribute(attribute, element.getTagName());
    }

    /**
     * The end type's toString is lower-cased so it reads as an ordinary word inside the sentence.
     */
    static String MissingEnd(final EndType endType,
            final String relationship) {
        return FormatString(
                "The %s portion of the relationship '%s' is not defined or is invalid.",
                endType.toString().toLowerCase(), relationship);
    }

    static String NamespaceNameTooLong(final String name, final int maxLength) {
        return FormatString(
                "The namespace '%s' exceeds the max length of %s.", name,
                maxLength);
    }

    /**
     * The length is passed in, not computed from the name: NameTooLong("abc", 3, 2) reports a
     * length of 3 against a maximum of 2.
     */
    static String NameTooLong(final String name, final int length, final int max) {
        return FormatString(
                "The provided name '%s', has a length of %s which exceeds the maximum length of %s characters.",
                name, length, max);
    }

    static String PropertyAlreadyDefined(final String entityName,
            final String propertyName) {
        return FormatString(
                "More than one Entity '%s' is attempting to define '%s'.",
                entityName, propertyName);
    }

    static String UnknownPrimaryKeyReference(final String foreignKeyName,
            final String primaryKeyName, final String entityTypeName) {
        return FormatString(
                "Foreign key %s references unknown primary key %s on entity %s.",
                foreignKeyName, primaryKeyName, entityTypeName);
    }

    public static String UnknownProperty(final String property) {
        return FormatString("Could not resolve property '%s'.", property);
    }

    public static String UnknownRelationship(final String relationship) {
        return FormatString("Could not resolve specified relationship '%s'.",
                relationship);
    }

    static String UnknownType(final String typename) {
        return FormatString("Could not resolve specified type '%s'.", typename);
    }

    static String UnexpectedXmlElement(final String elementName) {
        return FormatString("Unexepected element '%s'.", elementName);
    }

}
