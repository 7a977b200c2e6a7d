/*
 * Maps metadata keys to entries, filled from the attributes of a DOM element and then topped up
 * from a parent collection.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.util.ArgumentCheck;

import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MetadataCollection extends GenericMetadataCollection<String>
{

	private static final long	serialVersionUID	= 1631557811793800767L;

	/**
	 * Adds each attribute of the element not named in skipAttributes, keyed by its node name and
	 * marked not inherited; a null skip list keeps every attribute.
	 */
	public static void readMetadataAttributes(	Element element, MetadataCollection metaData,
			Collection<java.lang.String> skipAttributes )
	{
		ArgumentCheck.notNull( element, "element" );
		ArgumentCheck.notNull( metaData, "metaData" );

		final NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item( i );
			java.lang.String localName = attribute.getNodeName();
			if ((skipAttributes == null) || (!skipAttributes.contains( localName ))) {
				metaData.put( localName, new Metadata( localName, attribute.getNodeValue(), false ) );
			}
		}
	}

	// Mutates this collection in place, adding inheritable entries of the parent that are not defined here.
	public void inheritFrom(MetadataCollection parent)
	{
		for (Map.Entry<String, IMetadata> metadata: parent.entrySet()) {
			// Copies an entry only when its type is set and inheritable and its key is absent
			// here, so a local entry with the same key always wins over the parent's.
			if ((metadata.getValue().getType() != null) && metadata.getValue().getType().isInheritable() && !containsKey( metadata.getValue().getKey() )) {
				IMetadata data = new Metadata(metadata.getKey(), metadata.getValue().getValue(), true);
				// The copy keeps the parent's type, so a later inheritFrom that uses this
				// collection as parent can pass it on again.
				data.setType(metadata.getValue().getType());
				put(metadata.getKey(), data);
			}
		}
	}
}
