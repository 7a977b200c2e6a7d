/*
 * Enforces read access on every entity and property a select statement touches, by walking its
 * tree and throwing AccessDeniedException at the first denial. As a preprocessing step it leaves
 * the statement unchanged and returns the same instance. Source expressions get an entity check.
 * Entity expressions get a property check, or for navigation paths a check of each hop, each
 * target entity and the final member. Every check asks the resolver for Read and accepts only a
 * result of exactly {Read}.
 */
package com.telletix.data.query.processor;

import com.telletix.data.AccessDeniedException;
import com.telletix.data.ArgumentNullException;
import com.telletix.data.entity.schemamodel.AccessControlOperation;
import com.telletix.data.entity.schemamodel.EntityType;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.entity.schemamodel.NavigationProperty;
import com.telletix.data.entity.schemamodel.Property;
import com.telletix.data.query.IAccessControlResolver;
import com.telletix.data.swql.ast.DefaultSwqlExpressionVisitor;
import com.telletix.data.swql.ast.EntityExpression;
import com.telletix.data.swql.ast.EntityRef;
import com.telletix.data.swql.ast.NavigationPropertyRef;
import com.telletix.data.swql.ast.SelectStatement;
import com.telletix.data.swql.ast.SourceExpression;
import com.telletix.data.util.IterableUtils;

import java.util.EnumSet;

class AccessControlChecker extends DefaultSwqlExpressionVisitor implements IPreProcessorStep {

    /**
     * Asked once per entity or property; it decides which of the requested operations are granted.
     */
    private final IAccessControlResolver accessControlResolver;

    AccessControlChecker(final IAccessControlResolver accessControlResolver) {
        if (accessControlResolver == null) {
            throw new ArgumentNullException("accessControlResolver");
        }

        this.accessControlResolver = accessControlResolver;
    }

    @Override
    public void checkPreConditions(final SelectStatement processedStatement) {
        // no preconditions
    }

    @Override
    public SelectStatement process(final SelectStatement statement) {
        if (statement == null) {
            throw new ArgumentNullException("statement");
        }

        // The walk only reads the tree, so the statement comes back unmodified unless a check
        // throws first.
        statement.accept(this);

        return statement;
    }

    @Override
    public void checkPostConditions(final SelectStatement processedStatement) {
        // no postconditions
    }

    @Override
    public void visit(final EntityExpression entityExpression) {
        // The base traversal runs first, so nested expressions are checked before this node's own
        // property.
        super.visit(entityExpression);

        // When a navigation path is present it takes precedence, and the plain property ref is not
        // checked.
        if (entityExpression.getNavigationPropertyRef() != null) {
            checkNavigationProperty(entityExpression, entityExpression.getNavigationPropertyRef());
        } else if (entityExpression.getPropertyRef() != null) {
            checkProperty(entityExpression.getPropertyRef().getParentEntityRef().getEntityType(),
                    entityExpression.getPropertyRef().getProperty());
        }
    }

    @Override
    public void visit(final SourceExpression source) {
        super.visit(source);

        final EntityRef entityRef = source.getEntityReference();
        // Sources with no entity reference have nothing to check here.
        if (entityRef != null) {
            checkEntity(entityRef.getEntityType());
        }
    }

    private void checkNavigationProperty(final EntityExpression entityExpression,
                                         final NavigationPropertyRef navigationPropertyRef) {
        final EntityRef sourceEntityRef = navigationPropertyRef.getParent();
        // A path without a resolvable parent entity type is skipped silently rather than denied.
        if (sourceEntityRef == null) {
            return;
        }

        final EntityType sourceEntityType = sourceEntityRef.getEntityType();
        if (sourceEntityType == null) {
            return;
        }

        // For a path [A.b, B.c] from A, this checks A.b, entity B, B.c and entity C, then returns
        // C.
        final EntityType targetEntityType =
                checkNavigationProperty(sourceEntityType, navigationPropertyRef.getNavigationProperties());
        if (targetEntityType == null) {
            return;
        }

        // The member name is looked up on the last entity of the path; if no property is found,
        // checkProperty skips it.
        final Property endProperty = targetEntityType.GetProperty(entityExpression.getMember(), true);
        checkProperty(targetEntityType, endProperty);
    }

    private EntityType checkNavigationProperty(final EntityType sourceEntity,
                                               final Iterable<NavigationProperty> navigationProperties) {
        // Recursion consumes one hop per call; an empty remainder returns the current type as the
        // path's end.
        final NavigationProperty navigationProperty = IterableUtils.firstOrDefault(navigationProperties);
        if (navigationProperty == null) {
            return sourceEntity;
        }

        checkProperty(sourceEntity, navigationProperty);
        final EntityType targetEntityType = navigationProperty.getTargetEntityType();
        checkEntity(targetEntityType);

        return checkNavigationProperty(targetEntityType, IterableUtils.skip(navigationProperties, 1));
    }

    private void checkProperty(final EntityType entityType, final IProperty property) {
        // Missing type or property means no check, not a denial.
        if (entityType == null || property == null) {
            return;
        }
        final EnumSet<AccessControlOperation> resolvedAccess =
                accessControlResolver.resolveAccess(property, EnumSet.of(AccessControlOperation.Read));
        //noinspection LawOfDemeter
        if (!resolvedAccess.equals(EnumSet.of(AccessControlOperation.Read))) {
            throw createAccessDeniedException(
                    String.format("Access to %s.%s denied.", entityType.getFullName(), property.getIdentity()));
        }
    }

    private void checkEntity(final EntityType entityType) {
        if (entityType == null) {
            return;
        }
        final EnumSet<AccessControlOperation> resolvedAccess =
                accessControlResolver.resolveAccess(entityType, EnumSet.of(AccessControlOperation.Read));
        // Same exact-match rule as for properties.
        if (!resolvedAccess.equals(EnumSet.of(AccessControlOperation.Read))) {
            throw createAccessDeniedException(String.format("Access to %s denied.", entityType.getFullName()));
        }
    }

    private static AccessDeniedException createAccessDeniedException(final String message) {
        return new AccessDeniedException(message);
    }
}
