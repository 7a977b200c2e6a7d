package com.telletix.data.entity.schemamodel;

/**
 * Represents the AccessControl element on a schema element.
 *
 */
public interface IAccessControl extends ISchemaElement {

    /**
     * Gets how many rules have been specified for the 'allow' section
     */
    int allowRuleCount();

    /**
     * Gets all the rules in the 'allow' section.
     */
    Iterable<IAccessControlRule> getAllowRules();

    /**
     * Gets whether access control is enabled on the schema element.
     */
    boolean isEnabled();

}
