/*
 * Creates each preprocessing step. Every step gets the shared PreProcessorState, plus only the
 * schema, resolvers, catalogs or caller identity it needs. Callers assemble the steps into a
 * pipeline from these methods.
 */
package com.telletix.data.query.processor;

import com.telletix.data.entity.schemamodel.ISchema;
import com.telletix.data.query.IAccessControlResolver;
import com.telletix.data.query.IDataProviderCatalog;
import com.telletix.data.query.ILimitationProvider;

import java.security.Principal;

public interface IPreProcessorStepFactory {

    public IPreProcessorStep makeAccessControlChecker(PreProcessorState state, ISchema schema, IAccessControlResolver accessControlResolver);

    public IPreProcessorStep makeSemanticChecker(PreProcessorState state, ISchema schema);

    public IPreProcessorStep makeNavigationPropertyExpander(PreProcessorState state, ISchema schema);

    public IPreProcessorStep makeXmlSerializerSupport(PreProcessorState state);

    /**
     * Takes the access resolver but no schema, unlike the schema-based expanders.
     */
    public IPreProcessorStep makeInheritanceExpander(PreProcessorState state, IAccessControlResolver accessControlResolver);

    /**
     * The data provider catalog is passed to URI expansion, type validation and storage
     * translation.
     */
    public IPreProcessorStep makeUriPropertyExpander(PreProcessorState state, ISchema schema, IDataProviderCatalog dataProviderCatalog);

    public IPreProcessorStep makeAncestorDisplayNamesPropertyExpander(PreProcessorState state, ISchema schema);

    public IPreProcessorStep makeAncestorDetailsUrlsPropertyExpander(PreProcessorState state, ISchema schema);

    public IPreProcessorStep makeTypeValidator(PreProcessorState state, IDataProviderCatalog dataProviderCatalog);

    /**
     * Only this step receives the caller's Principal, together with the limitation provider.
     */
    public IPreProcessorStep makeLimitationApplicator(PreProcessorState state, ISchema schema, ILimitationProvider limitationProvider, Principal principal);

    public IPreProcessorStep makeStorageTranslator(PreProcessorState state, ISchema schema, IDataProviderCatalog dataProviderCatalog);

    public IPreProcessorStep makeUriConditionOptimizer(PreProcessorState state, ISchema schema);
}
