package com.telletix.data.entity.schemamodel;

/**
 * A property definition on an entity that is derived from another entity.
 * Provides access to the original (non-inherited) property.
 *
 */
public interface IInheritedProperty extends IProperty {

    IProperty getOriginalProperty();

}
