/*
 * Schema element that groups the mapping fragments read from an XML element's mappingFragment
 * children. Internal.Read parses each child through MappingFragment.Internal.Read and keeps the
 * results in a list holder. On the first getMappingFragments call, the outer partition wraps each
 * fragment holder in an outer MappingFragment and caches them in a dictionary. resolve walks that
 * dictionary, so it builds the cache if no earlier call has.
 */
package com.telletix.data.entity.mapping;

import com.telletix.data.entity.schemamodel.ISchemaElementLookup;
import com.telletix.data.entity.schemamodel.ParserContext;
import com.telletix.data.entity.schemamodel.ResolveContext;
import com.telletix.data.entity.schemamodel.SchemaElement;
import com.telletix.data.entity.schemamodel.SchemaElementDictionary;
import com.telletix.data.entity.schemamodel.SchemaElementListInternal;
import com.telletix.data.entity.schemamodel.SchemaElementVisitor;
import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class EntityMappingPartition extends SchemaElement implements IEntityMappingPartition {

	/**
	 * Null until the first getMappingFragments call; after that the same dictionary is returned on
	 * every call.
	 */
	private SchemaElementDictionary<MappingFragment> _mappings;

	public EntityMappingPartition(SchemaElement parent, Internal internalElement) {
		super(parent, internalElement);
	}

	@Override
	public ISchemaElementLookup<MappingFragment> getMappingFragments() {
		if (_mappings == null) {
			List<MappingFragment> fragments = new ArrayList<>();
			for (MappingFragment.Internal f : getInternalEntityMappingPartition().getFragments()) {
				// Each outer fragment is created with this partition as its parent.
				fragments.add(f.getOuterSchemaElement(this));
			}
			_mappings = new SchemaElementDictionary<MappingFragment>(fragments);
		}
		return _mappings;

	}

	@Override
	public void resolve(ResolveContext context) {
		// Resolution goes through the cached outer fragments, so the objects resolved are the same
		// ones later lookups return.
		for (MappingFragment m : getMappingFragments()) {
			m.resolve(context);
		}
	}

	@Override
	public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor) {
		return visitor.Visit(this);
	}

	public Internal getInternalEntityMappingPartition() {

		return (Internal) getInternalElement();
	}

	public static class Internal extends com.telletix.data.entity.schemamodel.SchemaElement.Internal<EntityMappingPartition> {

		private final SchemaElementListInternal<MappingFragment.Internal> _fragments;

		public Internal(Iterable<? extends MappingFragment.Internal> fragments) {

			_fragments = new SchemaElementListInternal<MappingFragment.Internal>(fragments);

		}

		public SchemaElementListInternal<MappingFragment.Internal> getFragments() {
			return _fragments;
		}

		@Override
		public EntityMappingPartition getOuterSchemaElement(SchemaElement parent) {
			return new EntityMappingPartition(parent, this);
		}

		static Internal Read(ParserContext context, Element element) {
			ArgumentCheck.notNull(context, "context");
			ArgumentCheck.notNull(element, "element");

			List<MappingFragment.Internal> fragments = new ArrayList<MappingFragment.Internal>();
			// The fragments are the elements that XmlUtils.getElements returns for the name
			// mappingFragment, each added in the order they are returned.
			for (Element f : XmlUtils.getElements(element, "mappingFragment")) {
				fragments.add(MappingFragment.Internal.Read(context, f));
			}

			return new Internal(fragments);
		}
	}
}
