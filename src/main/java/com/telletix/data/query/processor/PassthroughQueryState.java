/*
 * Holds two mutable collections keyed by PropertyRef, a list of directly mapped properties and a
 * map from a property to a SwqlExpression; both getters hand out the live collections, so callers
 * fill them in place.
 */
package com.telletix.data.query.processor;

import com.telletix.data.swql.ast.PropertyRef;
import com.telletix.data.swql.ast.SwqlExpression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PassthroughQueryState {

    private List<PropertyRef> directMapping = new ArrayList<PropertyRef>();
    /**
     * Because this is a HashMap, a second put for an equal PropertyRef replaces the earlier
     * expression.
     */
    private Map<PropertyRef, SwqlExpression> functionMapping = new HashMap<PropertyRef, SwqlExpression>();

    public List<PropertyRef> getDirectMapping() {
        return directMapping;
    }

    public Map<PropertyRef, SwqlExpression> getFunctionMapping() {
        return functionMapping;
    }
}
