package com.telletix.data.util;

/**
 * Instances of the <code>Action</code> class provide callback features to the inheriting classes through succinct syntax.
 */
public interface Action<T>
{
    void invoke(T arg);
}
