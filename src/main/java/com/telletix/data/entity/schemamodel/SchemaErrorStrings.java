/*
 * Holds the message text for errors raised while parsing, resolving and mapping an entity schema.
 * Most entries are String.format patterns whose %s slots are filled in argument order.
 * ErrorParsingEntities, InvalidEntitySpace and ErrorResolvingEntities take no arguments.
 */
package com.telletix.data.entity.schemamodel;

/// <summary>
/// Strings used for error messages by the EDM (Entity Data Model)
/// </summary>
public class SchemaErrorStrings
{
    public static final String AttributeAlreadyDefined = "The atttibute '%s' is already defined."; // $NON-NLS-1$
    public static final String ErrorParsingEntities = "Error parsing entity schema"; // $NON-NLS-1$
    public static final String InvalidEntitySpace = "Invalid entity space specified."; // $NON-NLS-1$
    public static final String ErrorResolvingEntities = "Errors occured while finalizing schema."; // $NON-NLS-1$
    public static final String InvalidCardinality = "The value '%s' is not valid for Cardinality"; // $NON-NLS-1$
    public static final String InvalidEndCount = "Invalid count of relationship ends for relationship '%s'."; // $NON-NLS-1$
    public static final String InvalidKeyRelationshipCount = "The specified list of keys do not match for relationship '%s'."; // $NON-NLS-1$
    /**
     * Takes two arguments, each printed inside its own square brackets.
     */
    public static final String MalformedXml = "Malformed XML. [%s],[%s]"; // $NON-NLS-1$
    /**
     * First argument is the attribute name, second the element it belongs to.
     */
    public static final String MissingAttribute = "The attribute '%s' is not defined or has an invalid value for element '%s'."; // $NON-NLS-1$
    /**
     * First argument names which end of the relationship is missing, second the relationship name.
     */
    public static final String MissingEnd = "The %s portion of the relationship '%s' is not defined or is invalid."; // $NON-NLS-1$
    /**
     * Second argument is the maximum length, formatted through %s so a number prints as its usual
     * text.
     */
    public static final String NamespaceTooLong = "The namespace '%s' exceeds the max length of %s."; // $NON-NLS-1$
    /**
     * For example, String.format(NameTooLong, "abc", 3, 2) gives "The provided name 'abc', has a
     * length of 3 which exceeds the maximum length of 2 characters."
     */
    public static final String NameTooLong = "The provided name '%s', has a length of %s which exceeds the maximum length of %s characters."; // $NON-NLS-1$
    public static final String NoValueSpecified = "The attribute '%s' has no value."; // $NON-NLS-1$
    /**
     * First argument is the entity, second the property it tries to define.
     */
    public static final String PropertyAlreadyDefined = "More than one Entity '%s' is attempting to define '%s'."; // $NON-NLS-1$
    public static final String MappingAlreadyDefined = "More than one Mapping '%s' is attempting to define '%s'."; // $NON-NLS-1$
    public static final String UnexpectedElement = "Unexepected element '%s'."; // $NON-NLS-1$
    public static final String UknownProperty = "Could not resolve property '%s'."; // $NON-NLS-1$
    public static final String UnknownRelation = "Could not resolve specified relationship '%s'."; // $NON-NLS-1$
    public static final String UnknownType = "Could not resolve specified type '%s'."; // $NON-NLS-1$   
    /**
     * Arguments run foreign key, then primary key, then the entity that owns it.
     */
    public static final String UnknownPrimaryKeyReference = "Foreign key %s references unknown primary key %s on entity %s."; // $NON-NLS-1$   
}
