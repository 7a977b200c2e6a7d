package com.telletix.data.entity.schemamodel;

/**
 * A verb on an entity that is inherited from an ancestor entity.
 *
 */
public interface IInheritedVerb extends IEntityVerb {

}
