/*
 * Mapping fragment type for relationships; it adds nothing to the base fragment.
 */
package com.telletix.data.entity.mapping;

public interface IRelationshipMappingFragment extends IMappingFragment
{
}
