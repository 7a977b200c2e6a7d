package com.telletix.data.swql;

/** Represents the entity in the SWQL query */
public interface ISourceExpression extends IAliasedExpression
	{
	/** Reference to standard or custom entity */
	IEntityReference getEntityRef();

	/** Parameters/table hints */
	Iterable<? extends IParameterValueExpression> getArguments();
	}
