package com.telletix.data.entity.schemamodel;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum AccessControlOperation {

    /** Read entity.
     */
    Read,

    /** Invoke function.
     */
    Invoke,

    /** Create entity.
     */
    Create,

    /// <summary>
    /// Update entity.
    /// </summary>
    Update,

    /// <summary>
    /// Delete entity.
    /// </summary>
    Delete;
    
    /** All operations.
     * 
     */
    public static final Set<AccessControlOperation> All = Collections.unmodifiableSet(EnumSet.range(Read, Delete)); 
    
   
}
