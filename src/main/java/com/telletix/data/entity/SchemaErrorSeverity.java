/*
 * Severity of a schema error, printed by name in SchemaError.toString.
 */
package com.telletix.data.entity;

public enum SchemaErrorSeverity {
	Warning,
	Error
}
