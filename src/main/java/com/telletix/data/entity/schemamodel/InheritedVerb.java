/*
 * Re-hosts an existing entity verb on another entity type, reusing its internal verb.
 */
package com.telletix.data.entity.schemamodel;

public class InheritedVerb extends EntityVerb implements IInheritedVerb
{

	protected InheritedVerb( EntityVerb original, EntityType parent )
	{
		super( parent, original.getInternalEntityVerb() );
	}

}
