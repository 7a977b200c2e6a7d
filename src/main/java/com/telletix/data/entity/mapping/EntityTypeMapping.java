/*
 * Builds and checks the mapping between one entity type and its storage fragments, split into a
 * parsed internal form and a resolved outer form. The static read method turns an XML element with
 * an "entity" attribute into an InternalEntityTypeMapping. processMapping then folds in the
 * fragments mapped for the entity's base type. getOuterSchemaElement wraps the result as an
 * EntityTypeMapping. A single call to resolve binds the entity, resolves the partitions and
 * reports mapping errors to the ResolveContext, and only the first partition is checked.
 */
package com.telletix.data.entity.mapping;

import com.telletix.data.InvalidOperationException;
import com.telletix.data.entity.ErrorCode;
import com.telletix.data.entity.SchemaErrorSeverity;
import com.telletix.data.entity.schemamodel.EntityType;
import com.telletix.data.entity.schemamodel.IEntityArgument;
import com.telletix.data.entity.schemamodel.IProperty;
import com.telletix.data.entity.schemamodel.ISchemaElementLookup;
import com.telletix.data.entity.schemamodel.ParserContext;
import com.telletix.data.entity.schemamodel.ResolveContext;
import com.telletix.data.entity.schemamodel.ResolveDefinitionContext;
import com.telletix.data.entity.schemamodel.SchemaElement;
import com.telletix.data.entity.schemamodel.SchemaElementDictionary;
import com.telletix.data.entity.schemamodel.SchemaElementInternalDictionary;
import com.telletix.data.entity.schemamodel.SchemaElementListInternal;
import com.telletix.data.entity.schemamodel.SchemaElementVisitor;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.Enumerable;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.XElementUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Outer, resolvable view of a mapping. Its partitions and entity type are filled in lazily or
 * during resolve, not in the constructor.
 */
public class EntityTypeMapping extends SchemaElement implements IEntityTypeMapping {

	/**
	 * Set at the end of resolve, even when errors were reported, so a second resolve call throws.
	 */
	protected boolean _resolved;
	/**
	 * Built on the first getPartitions call from the internal partitions, each wrapped with this
	 * mapping as parent. resolve reads it directly after calling getPartitions.
	 */
	protected SchemaElementDictionary<EntityMappingPartition> _partitions;
	/**
	 * Null until resolve finds the entity named by getIdentity. It stays null when the name is
	 * empty or unknown.
	 */
	private EntityType _entityType;
	private final MappingType _mappingType;
	
	public EntityTypeMapping(SchemaElement parent, InternalEntityTypeMapping internalElement) {
		this(parent, internalElement, MappingType.EntityType);		
	}
	
	/**
	 * Lets subclasses pass their own mapping type. Any method that reads through
	 * getInternalEntityTypeMappingElement casts the internal element, so it needs to be an
	 * InternalEntityTypeMapping there.
	 */
	protected EntityTypeMapping(SchemaElement parent, SchemaElement.InternalBase internalElement, MappingType mappingType) {
		super(parent, internalElement);
		_mappingType = mappingType;
	}

	public String getEntityTypeName() {
		return getInternalEntityTypeMappingElement().getEntityTypeName();
	}

	@Override
	public EntityType getEntityType() {
		return _entityType;
	}

	@Override
	public MappingType getMappingType() {
		return _mappingType;
	}
	
    @Override
	public ISchemaElementLookup<EntityMappingPartition> getPartitions() {
        // Later calls return the same dictionary, so the partitions are built once per instance.
        if (_partitions == null) {
			_partitions = new SchemaElementDictionary<>();
			for(EntityMappingPartition.Internal p : getInternalEntityTypeMappingElement().getPartitions()){
				_partitions.add(p.getOuterSchemaElement(this));
			}			
        }
		return _partitions;
    }

	@Override
	public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor) {
		return visitor.Visit(this);
	}

	@Override
	public void resolve(ResolveContext context) {
		if (_resolved){
			throw new InvalidOperationException("Cannot call Resolve method multiple times.");
		}
		
		// An empty identity is only reported. The partitions are still resolved below, so their
		// own errors are collected in the same pass.
		if (StringUtils.isEmpty(getIdentity())){
			context.AddError(ErrorCode.InvalidName, SchemaErrorSeverity.Error, "No name specified for <entityMapping> element");
		}else{
			_entityType = context.getSchema().getEntity(getIdentity());
			if(_entityType == null){
				String msg = String.format("Entity '%s' not found", getIdentity());
				context.AddError(ErrorCode.UnknownType, SchemaErrorSeverity.Error, msg);
			}
		}
				
		for (EntityMappingPartition item : getPartitions()) {
			item.resolve(context);
		}
		
		// Resolve the actual mapping
		if (_entityType != null && getPartitions().count() == 0) {
			String msg = String.format("No partitions specified for entity mapping '%s'", getIdentity());
			context.AddError(ErrorCode.InvalidMapping, SchemaErrorSeverity.Error, msg);
		} else if(_entityType != null){		
			// Only first partition, over here.
			ISchemaElementLookup<? extends IMappingFragment> mappings = _partitions.get(0).getMappingFragments();
			
			// Finds the fragment that maps the entity's keys. Each fragment is checked for any key
			// name, and the inner break stops at the first hit. For example, with key Id, if
			// fragment A maps Id and fragment B also maps Id, B triggers the error and the outer
			// loop stops.
			IMappingFragment keyCandidateFragment = null;
			boolean done = false;
			for (IMappingFragment mf : mappings) {
			    
				for (IProperty kp : _entityType.getKeys()) {
					if (mf.getMappings().containsKey(kp.getName())) {
						if (keyCandidateFragment != null) {
							String msg = 
							String.format("Cannot map key properties of entity '%s' to different storage entities",
											getIdentity());
							context.AddError(ErrorCode.InvalidMapping, SchemaErrorSeverity.Error, msg);
							done = true;
							// abort processing further
						} else {
							keyCandidateFragment = mf;
						}
					
						break;
					}
				}
				if (done) {
					break;
				}
			}
			// Argument checks run in this order. First, an entity with arguments may map to only
			// one fragment. Next, zero fragments is an error. Last, if fragment 0 has a storage
			// entity, the argument counts must match, so an entity with 2 arguments over a storage
			// entity with 1 is reported.
			if (_entityType.getArguments().count() > 0 && mappings.count() > 1) {
				String msg = 
					String.format("Cannot map entity '%s' that takes arguments to multiple storage entities", getIdentity());
				context.AddError(ErrorCode.InvalidMapping, SchemaErrorSeverity.Error, msg);
			} else if (mappings.count() == 0) {
				String msg = String.format("No mapping fragments specified for entity '%s'", getIdentity());
				context.AddError(ErrorCode.InvalidMapping, SchemaErrorSeverity.Error, msg);
			} else if (mappings.get(0).getStorageEntityType() != null) { // else the fragment reported the unknown storage
				if (_entityType.getArguments().count() != mappings.get(0).getStorageEntityType().getArguments().count()) {
					String msg = String.format("Mismatch in number of arguments mapped between '%s' and '%s'",
							getIdentity(), mappings.get(0).getStorageEntityType().getIdentity());
					context.AddError(ErrorCode.InvalidMapping, SchemaErrorSeverity.Error, msg);
				} else {
					verifyArgumentMappings(context);
				}
			}
		}
		
		_resolved = true;
	}

	/**
	 * Can only be reached when the entity exists and partition 0 has at least one fragment. Each
	 * entity argument's identity must be a key in that fragment's argument mappings, and each
	 * missing one is reported separately.
	 */
	private void verifyArgumentMappings(ResolveContext context) {
		for (IEntityArgument entityArgument : _entityType.getArguments()) {
			if (! (_partitions.get(0).getMappingFragments().get(0)).getArgumentMappings().containsKey(entityArgument.getIdentity())) {
				String msg = String.format("Argument %s for entity %s is not mapped", entityArgument.getName(), getIdentity());
				context.AddError(ErrorCode.InvalidMapping, SchemaErrorSeverity.Error, msg);
			}
		}
	}

	/**
	 * Searches the fragments of partition 0 in order and returns the first mapping keyed by the
	 * property name. It returns null when there are no partitions or no fragment maps the name.
	 */
	@Override
	public IPropertyMapping GetPropertyMapping(String propertyName) {
	    IPropertyMapping propertyMapping = null;

	    if (getPartitions().count() == 0)
	    {
			return null;
		}
		
		for (IMappingFragment mapFragment : getPartitions().get(0).getMappingFragments())
		{
			if (mapFragment.getMappings().containsKey(propertyName))
			{
				propertyMapping = mapFragment.getMappings().get(propertyName);
				break;
			}
		}
		
		return propertyMapping;
	}

	
	public InternalEntityTypeMapping getInternalEntityTypeMappingElement() {
		return (InternalEntityTypeMapping) getInternalElement();
	}
	

	//
	// Internal representation of an entity type mapping and its partitions
	//
	public static class InternalEntityTypeMapping extends com.telletix.data.entity.schemamodel.SchemaElement.Internal<EntityTypeMapping> {

		/**
		 * Parsed partitions in document order. The outer getPartitions and processMapping both
		 * read partition 0 as the primary one.
		 */
		private final SchemaElementListInternal<EntityMappingPartition.Internal> _partitions;
		
		public InternalEntityTypeMapping(String entity, Iterable<? extends EntityMappingPartition.Internal> partitions) {
			super(entity);
			_partitions = new SchemaElementListInternal<EntityMappingPartition.Internal>(partitions);
		}
				
	    public InternalEntityTypeMapping(String entity, EntityMappingPartition.Internal partitions[]) {
			super(entity);
			_partitions = new SchemaElementListInternal<EntityMappingPartition.Internal>(partitions);
		}

	    public String getEntityTypeName() {
	        return getIdentity();
	    }
	    
	    public SchemaElementListInternal<EntityMappingPartition.Internal> getPartitions() {
	        return _partitions;
	    }
		
		@Override
		public EntityTypeMapping getOuterSchemaElement(SchemaElement parent) {			
			return new EntityTypeMapping(parent, this);
		}	
		
		/**
		 * A missing "entity" attribute is reported through the context, and null is returned
		 * instead of throwing. getElementsByTagName searches all descendants, not only direct
		 * children.
		 */
		public static InternalEntityTypeMapping read(ParserContext context, Element element) {
			ArgumentCheck.notNull(context, "context");
			ArgumentCheck.notNull(element, "element");

			String entityTypeName = explicitAttribute(element, "entity", null);

			if (entityTypeName == null) {
				context.MissingAttribute(element, "entity");
				return null;
			}
			
			Enumerable<Element> children = XElementUtils.getElements(element);
			// Only the first child element decides the form. If it is mappingFragment, every
			// mappingFragment descendant goes into one implicit partition. Otherwise each
			// entityMappingPartition descendant is read as its own partition.
			if (children.any() && children.first().getTagName().equals("mappingFragment")) {
				// Fragments declared directly, without partition elements: wrap them in a single partition.
				NodeList mfElements = element.getElementsByTagName("mappingFragment");
				List<MappingFragment.Internal> fragments = new ArrayList<MappingFragment.Internal>(mfElements.getLength());
				for (int i = 0; i < mfElements.getLength(); i++) {
					MappingFragment.Internal mf = MappingFragment.Internal.Read(context, (Element)mfElements.item(i));
					fragments.add(mf);
				}
		
				EntityMappingPartition.Internal partition = new EntityMappingPartition.Internal(fragments);
				return new InternalEntityTypeMapping(entityTypeName, Arrays.asList(partition));
			} else {
				ArrayList<EntityMappingPartition.Internal> partitions = new ArrayList<>();
				NodeList partitionElements = element.getElementsByTagName("entityMappingPartition");
				for (int i = 0; i < partitionElements.getLength(); i++) {
					Node p = partitionElements.item(i);
					EntityMappingPartition.Internal partition = EntityMappingPartition.Internal.Read(context, (Element)p);
					partitions.add(partition); 
				}
				
				return new InternalEntityTypeMapping(entityTypeName, partitions);
			}
		}
		
		/**
		 * Memoized through processedMappings by identity. Every path records its result there, so
		 * a mapping is merged at most once. Recursing into the base mapping first means the base
		 * already carries its own base's fragments when they are copied here.
		 */
		public static InternalEntityTypeMapping processMapping(ResolveDefinitionContext context, InternalEntityTypeMapping mapping){
			if(context.getProcessedMappings().containsKey(mapping.getIdentity())){
				return mapping;
			}
			
			// An unknown entity is still recorded as processed, so it is reported once and the
			// caller gets the mapping back unchanged.
			EntityType.Internal entity = context.getEntities().get(mapping.getEntityTypeName());
			
			if (entity == null) {
				String msg = String.format("Entity '%s' referenced from an entity mapping was not found", mapping.getEntityTypeName());
				context.AddError(ErrorCode.UnknownType, SchemaErrorSeverity.Error, msg);
				context.getProcessedMappings().add(mapping);
				return mapping;
			}			
			
			// Check if the base type has a mapping
			if (entity.getBaseTypeName() != null && context.getMappings().containsKey(entity.getBaseTypeName())) {
				
				InternalEntityTypeMapping baseMapping;
				if (!context.getProcessedMappings().containsKey(entity.getBaseTypeName()))
				{
					baseMapping = context.getMappings().get(entity.getBaseTypeName());
					baseMapping = processMapping(context, baseMapping);
				}
				else
				{
					baseMapping = context.getProcessedMappings().get(entity.getBaseTypeName());
				}
				
				// If either side has no partitions there is nothing to merge, and the mapping is
				// recorded as is.
				if (!mapping.getPartitions().iterator().hasNext() || !baseMapping.getPartitions().iterator().hasNext()) {
					context.getProcessedMappings().add(mapping);
					return mapping;
				}
				
				// copy property mappings from base type and merge them with declared mappings
				SchemaElementInternalDictionary<MappingFragment.Internal> originalFrags = new SchemaElementInternalDictionary<>(mapping.getPartitions().get(0).getFragments());
				
				for (MappingFragment.Internal baseFragment : baseMapping.getPartitions().get(0).getFragments()) {
				
					// Base fragments are matched to declared ones by fragment identity. For
					// example, if the derived mapping declares fragment T1 and the base has T1 and
					// T2, T1 is replaced in place by the merged fragment and T2 is appended.
					int index = originalFrags.indexOf(baseFragment.getIdentity());
				
					if (index >= 0) {
						MappingFragment.Internal fragment = originalFrags.get(index);
						//We have a fragment for the base type;
						//merge its mappings with the declared ones.
						originalFrags.put(index, mergeMappings(baseFragment, fragment));
					} else {
						originalFrags.add(baseFragment);
					}
				
				}
				
				// build new partition for processed mapping
				EntityMappingPartition.Internal partition = new EntityMappingPartition.Internal(originalFrags);
				// The merged partition takes slot 0, and the mapping's remaining partitions follow
				// unchanged. A new internal element is built rather than the original being
				// modified.
				Iterable<EntityMappingPartition.Internal> partitions = IterableUtils.concat(Arrays.asList(partition), 
						                                                                                                                IterableUtils.skip(mapping.getPartitions(), 1));
				InternalEntityTypeMapping processed = new InternalEntityTypeMapping(mapping.getIdentity(), partitions);

				context.getProcessedMappings().add(processed);
				return processed;
			}
			
			context.getProcessedMappings().add(mapping);
			return mapping;

		}
		
		/**
		 * Property mappings come from IterableUtils.union of base then declared, and conditions
		 * are concatenated in the same order. The result keeps the declared fragment's identity
		 * and its argument mappings, so base argument mappings are not carried over.
		 */
		private static MappingFragment.Internal mergeMappings(MappingFragment.Internal source, MappingFragment.Internal destination) {
			// Combine the property mappings and conditions of both fragments
			SchemaElementListInternal<PropertyMapping.Internal> properties = 
					new SchemaElementListInternal<PropertyMapping.Internal>(IterableUtils.union(source.getPropertyMappings(), destination.getPropertyMappings()));
			
			SchemaElementListInternal<EntityTypeConditionElement.Internal> conditions = 
					new SchemaElementListInternal<EntityTypeConditionElement.Internal>(IterableUtils.concat(source.getConditions(), destination.getConditions()));
			
			return new MappingFragment.Internal(destination.getIdentity(), properties, destination.getArgumentMappings(), conditions);
		}
	}
}
