package com.telletix.data.entity.schemamodel;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/// <summary>
/// Enumeration that defines the entity attributes configurable at runtime.
/// </summary>
public enum EntityAttributes
{
	/// <summary>
	/// Indicates if the entity is marked as abstract.
	/// </summary>
	Abstract,

	/// <summary>
	/// Indicates if the entity is marked as dynamic.
	/// </summary>
	Dynamic,


	/// <summary>
	/// Indicates if the entity is marked with federation.
	/// </summary>
	Federated,

	/// <summary>
	/// Indicates if the entity is marked with federation with custom canonical uri.
	/// </summary>
	CustomUri,

	/// <summary>
	/// Indicates if the entity is marked with custom instance types from the merged model.
	/// </summary>
	CustomInstanceType,

	    /// <summary>
    /// Indicates if the entity is marked as injected.
    /// </summary>
    Injected;

	/** Default attribute set.
	 * 
	 */
	public static final Set<EntityAttributes> Default = Collections.unmodifiableSet(EnumSet.noneOf(EntityAttributes.class));


}
