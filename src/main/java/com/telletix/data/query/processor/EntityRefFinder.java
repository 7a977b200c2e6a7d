/*
 * Collects the entity refs that entity expressions in a subtree point to, through a throwaway
 * visitor per search.
 */
package com.telletix.data.query.processor;

import com.telletix.data.swql.ast.DefaultSwqlExpressionVisitor;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.EntityRef;
import com.telletix.data.swql.ast.SwqlExpression;

import java.util.ArrayList;
import java.util.List;

public class EntityRefFinder extends DefaultSwqlExpressionVisitor
{


    private final List<EntityRef> found = new ArrayList<EntityRef>();

    static List<EntityRef> findEntityRefs(SwqlExpression scope) {
        EntityRefFinder finder = new EntityRefFinder();
        scope.accept(finder);
        return finder.found;
    }

    @Override
    public void visit(EntityExpression entity) {
        // Only entity expressions are handled, and they are not visited further.
        if (!found.contains(entity.getPropertyRef().getParent()))
            found.add(entity.getPropertyRef().getParentEntityRef());
    }
}
