/*
 * Supplies the IAccessControlResolver used for queries. A creator callback may be installed with
 * AssignDefaultCreator, and CreateDefault calls it, falling back to one shared built-in resolver
 * when no creator is set or the creator returns null. The built-in resolver answers each check by
 * intersecting the inspected operations with a fixed allowed set: Read and Invoke for entity
 * types, Read only for properties, and Invoke only for verbs. Its operationSupported methods
 * return the same sets as the matching resolveAccess methods.
 */
package com.telletix.data.query;

import com.telletix.data.entity.schemamodel.AccessControlOperation;
import com.telletix.data.entity.schemamodel.IEntityType;
import com.telletix.data.entity.schemamodel.IEntityVerb;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.util.Callback;

import java.util.EnumSet;

/**
 * AccessControlFactory provider for {@link IAccessControlResolver} providers.
 */
public final class AccessControlFactory {
    private static class DefaultAccessControlResolver implements IAccessControlResolver {
        @Override
        public EnumSet<AccessControlOperation> resolveAccess(IEntityType entityType, EnumSet<AccessControlOperation> inspectedOperations) {
            // Only Read and Invoke are copied from the inspected set; for example, inspecting Read
            // together with an operation other than Invoke yields only Read, and an empty
            // inspected set yields an empty result.
            EnumSet<AccessControlOperation> set = EnumSet.noneOf(AccessControlOperation.class);

            if (inspectedOperations.contains(AccessControlOperation.Read))
                set.add(AccessControlOperation.Read);

            if (inspectedOperations.contains(AccessControlOperation.Invoke))
                set.add(AccessControlOperation.Invoke);

            return set;
        }

        @Override
        public EnumSet<AccessControlOperation> resolveAccess(IProperty property, EnumSet<AccessControlOperation> inspectedOperations) {
            // Properties can only be read, so Invoke and every other operation are dropped from
            // the result.
            EnumSet<AccessControlOperation> set = EnumSet.noneOf(AccessControlOperation.class);

            if (inspectedOperations.contains(AccessControlOperation.Read))
                set.add(AccessControlOperation.Read);

            return set;
        }

        @Override
        public EnumSet<AccessControlOperation> resolveAccess(IEntityVerb verb, EnumSet<AccessControlOperation> inspectedOperations) {
            // Verbs can only be invoked, so inspecting Read alone returns an empty set.
            EnumSet<AccessControlOperation> set = EnumSet.noneOf(AccessControlOperation.class);

            if (inspectedOperations.contains(AccessControlOperation.Invoke))
                set.add(AccessControlOperation.Invoke);

            return set;
        }

        @Override
        public EnumSet<AccessControlOperation> operationSupported(IEntityType entityType, EnumSet<AccessControlOperation> inspectedOperations) {
            EnumSet<AccessControlOperation> set = EnumSet.noneOf(AccessControlOperation.class);

            if (inspectedOperations.contains(AccessControlOperation.Read))
                set.add(AccessControlOperation.Read);

            if (inspectedOperations.contains(AccessControlOperation.Invoke))
                set.add(AccessControlOperation.Invoke);

            return set;
        }

        @Override
        public EnumSet<AccessControlOperation> operationSupported(IProperty property, EnumSet<AccessControlOperation> inspectedOperations) {
            EnumSet<AccessControlOperation> set = EnumSet.noneOf(AccessControlOperation.class);

            if (inspectedOperations.contains(AccessControlOperation.Read))
                set.add(AccessControlOperation.Read);

            return set;
        }

        @Override
        public EnumSet<AccessControlOperation> operationSupported(IEntityVerb verb, EnumSet<AccessControlOperation> inspectedOperations) {
            EnumSet<AccessControlOperation> set = EnumSet.noneOf(AccessControlOperation.class);

            if (inspectedOperations.contains(AccessControlOperation.Invoke))
                set.add(AccessControlOperation.Invoke);

            return set;
        }
    }

    /**
     * One stateless instance is shared by every caller that falls back to the default.
     */
    private static final IAccessControlResolver DefaultResolver = new DefaultAccessControlResolver();

    /**
     * Stays null until a creator is assigned; assigning null later restores the built-in fallback.
     */
    private static Callback<IAccessControlResolver> _defaultCreator;

    /**
     * Assign access control resolver creator callback
     * @param defaultCreator resolver creator method
     */
    public static void AssignDefaultCreator(Callback<IAccessControlResolver> defaultCreator) {
        _defaultCreator = defaultCreator;
    }

    /**
     * creates new access control resolver using the assigned creator
     * @return access control resolver from the creator or the default resolver
     */
    public static IAccessControlResolver CreateDefault() {
        // The field is read once into a local, so the null check and the invoke use the same
        // creator even if AssignDefaultCreator runs in between.
        Callback<IAccessControlResolver> creator = _defaultCreator;
        IAccessControlResolver resolver = creator != null ? creator.invoke() : null;
        return resolver != null ? resolver : DefaultResolver;
    }
}
