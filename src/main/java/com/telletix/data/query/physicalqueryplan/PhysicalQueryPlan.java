/*
 * Wraps a root operator so that iterating the plan pulls rows through the root and, from it,
 * through its children. A null root is rejected at construction.
 */
package com.telletix.data.query.physicalqueryplan;

import com.telletix.data.ArgumentNullException;
import com.telletix.data.query.IToople;

import java.util.Iterator;

class PhysicalQueryPlan implements Iterable<IToople>
{
    private OpBase root;

    PhysicalQueryPlan(OpBase root)
    {
        if (root == null)
            throw new ArgumentNullException("root");
        
        this.root = root;
    }

    public Iterator<IToople> iterator()
    {
        // Each call asks the root for a new iterator, so each iteration runs the plan again from
        // the start.
        return root.iterator();
    }

}
