package com.telletix.data.entity.schemamodel;

/**
 * An entity verbs.
 *
 */
public interface IEntityVerb extends ISchemaElement {

    /**
     * Gets the code behind.
     */
    String getCodeBehind();

    /**
     * Gets the name of the method called when the verb is invoked.
     */
    String getMethodName();

    /**
     * Gets whether a verb allows a caller to send unknown references.
     */
    boolean getPreserveRefs();

    /**
     * Gets the AccessControl element.
     */
    IAccessControl getAccessControl();

}
