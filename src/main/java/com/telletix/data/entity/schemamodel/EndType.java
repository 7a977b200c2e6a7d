package com.telletix.data.entity.schemamodel;

// <summary>
/// Defines the possible types of end for the relationship schema.
/// </summary>
public enum EndType
{
	/// <summary>
	/// There is no end.
	/// </summary>
	None,

	/// <summary>
	/// The relationship is modeled using properties from the source entity.
	/// </summary>
	Source,

	/// <summary>
	/// The relationship is modeled using properties from the target entity.
	/// </summary>
	Target
}
