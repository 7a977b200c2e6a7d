package com.telletix.data.swql;

/** SWQL entity expression */
public interface IEntityExpression extends ISwqlExpression
	{
	/** Whether the entity part is defined in the source */
	boolean isEntityDefined();

	/** Prefix part of entity reference */
	IQualifiedName getQualifiedEntity();

	/** Name of the entity (alias or type name) */
	@Deprecated
	String getEntity();

	/** Member of the entity (property name or sub-type) */
	String getMember();

	/** Full name */
	String getFullName();

	/** Resolved property reference */
	IPropertyReference getPropertyReference();
	}
