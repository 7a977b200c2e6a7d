/*
 * Codes that classify each schema error, from XML structure problems such as missing attributes or
 * elements to naming, typing and mapping faults.
 */
package com.telletix.data.entity;

public enum ErrorCode {
	AlreadyDefined,
	InvalidName,
	UnexpectedXmlElement,
	NameTooLong,
	MalformedXml,
	InvalidMultiplicity,
	UnknownType,
	UnknownRelation,
	MissingElement,
	MissingAttribute,
	InvalidEntitySpace,
	UnknownProperty,
	InvalidEndCount,
	InvalidKeyRelationshipCount,
	InvalidMapping,
	IgnoredConstruct,
	InvalidBaseTypeName,
	InvalidDefinition
}
