package com.telletix.data.swql;

/** Entity reference*/
public interface IEntityReference
	{
	/** A full name of the entity (name with parameters/table hints) */
	String getFullName();

	/** Entity alias (or alias of the resolved property) */
	String getAlias();

	/** The next property references in the entity chain*/
	Iterable<? extends IPropertyReference> getProperties();

	/** Arguments (parameters and table hints) */
	Iterable<? extends IParameterValueExpression> getArguments();
	}
