/*
 * Holds the fixed names of the hosting, reference and containment relationships as string
 * constants.
 */
package com.telletix.data.entity.schemamodel;

public class RelationshipNames
{
	public static final String Hosting = "System.Hosting";
	public static final String Reference = "System.Reference";
	public static final String Containment = "System.Containment";
}
