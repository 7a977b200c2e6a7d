package com.telletix.data.util;

/**
 * Instances of the <code>Callback</code> class provide callback features to the inheriting classes through succinct syntax.
 */
public interface Callback<R>
{
    R invoke();
}
