package com.telletix.data.swql;

/** A qualified name, possibly like namespace.entity */
public interface IQualifiedName
	{
	/** Top-level prefix, could be null */
	IQualifiedName getPrefix();

	/** Name of entity/alias */
	String getName();

	/** Full name */
	String getFullName();

	/** All name components, from top level to bottom level */
	Iterable<String> getComponents();

	/** The same as number of components */
	int getLevels();
	}
