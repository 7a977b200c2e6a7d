/*
 * Creates the individual query pre-processing steps, each built fresh as an IPreProcessorStep on
 * every call, with no caching. The caller passes the same PreProcessorState into each factory
 * method so the steps it builds work on shared state. Schema, catalog, access-control resolver,
 * limitation provider or identity go only to the steps that take them. The factory itself holds no
 * state, so one instance can serve many queries.
 */
package com.telletix.data.query.processor;

import com.telletix.data.entity.schemamodel.ISchema;
import com.telletix.data.query.IAccessControlResolver;
import com.telletix.data.query.IDataProviderCatalog;
import com.telletix.data.query.ILimitationProvider;

import java.security.Principal;

public class PreProcessorStepFactory implements IPreProcessorStepFactory{

    /**
     * Builds the checker from the resolver alone; the state and schema arguments are not passed to
     * it.
     */
    public IPreProcessorStep makeAccessControlChecker(
            PreProcessorState state,
            ISchema schema,
            IAccessControlResolver accessControlResolver) {
        return new AccessControlChecker(accessControlResolver);
    }

    public IPreProcessorStep makeSemanticChecker(
            PreProcessorState state,
            ISchema schema) {
        return new SemanticChecker(state, schema);
    }

    public IPreProcessorStep makeNavigationPropertyExpander(
            PreProcessorState state,
            ISchema schema) {
        return new NavigationPropertyExpander(state, schema);
    }

    public IPreProcessorStep makeXmlSerializerSupport(PreProcessorState state) {
        return new XmlSerializerSupport(state);
    }

    public IPreProcessorStep makeInheritanceExpander(
            PreProcessorState state,
            IAccessControlResolver accessControlResolver) {
        return new InheritanceExpander(state, accessControlResolver);
    }

    public IPreProcessorStep makeUriPropertyExpander(
            PreProcessorState state,
            ISchema schema,
            IDataProviderCatalog catalog) {
        return new UriPropertyExpander(state, schema, catalog);
    }

    public IPreProcessorStep makeAncestorDisplayNamesPropertyExpander(
            PreProcessorState state,
            ISchema schema) {
        return new AncestorDisplayNamesPropertyExpander(state, schema);
    }

    public IPreProcessorStep makeAncestorDetailsUrlsPropertyExpander(
            PreProcessorState state,
            ISchema schema) {
        return new AncestorDetailsUrlsPropertyExpander(state, schema);
    }

    /**
     * Takes the catalog but no schema, unlike the storage translator and URI property expander.
     */
    public IPreProcessorStep makeTypeValidator(PreProcessorState state,IDataProviderCatalog catalog)
    {
        return new TypeValidator(state, catalog);
    }

    /**
     * Unlike the other steps, this one also receives the caller's Principal along with the
     * limitation provider.
     */
    public IPreProcessorStep makeLimitationApplicator(
            PreProcessorState state,
            ISchema schema,
            ILimitationProvider limitationProvider,
            Principal identity) {
        return new LimitationApplicator(state, schema, limitationProvider, identity);
    }

    public IPreProcessorStep makeStorageTranslator(
            PreProcessorState state,
            ISchema schema,
            IDataProviderCatalog catalog) {
        return new StorageTranslator(state, schema, catalog);
    }

    /**
     * The parameter name differs from the other methods, but it is the same shared
     * PreProcessorState.
     */
    public IPreProcessorStep makeUriConditionOptimizer(
            PreProcessorState preProcessorState,
            ISchema schema) {
        return new UriConditionOptimizer(preProcessorState,schema);
    }
}
