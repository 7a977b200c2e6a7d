/*
 * Schema element that maps an argument from a source name to a destination name. Read builds the
 * Internal holder from an XML element's source and destination attributes. getOuterSchemaElement
 * then wraps that holder in an ArgumentMapping for a given parent, and the getters read through
 * the shared holder. accept hands the element to a visitor's Visit overload.
 */
package com.telletix.data.entity.mapping;

import com.telletix.data.entity.schemamodel.ParserContext;
import com.telletix.data.entity.schemamodel.SchemaElement;
import com.telletix.data.entity.schemamodel.SchemaElementVisitor;
import com.telletix.data.util.ArgumentCheck;

import org.w3c.dom.Element;

public class ArgumentMapping extends SchemaElement implements IArgumentMapping {

	public ArgumentMapping(SchemaElement parent, Internal internalElement) {
		super(parent, internalElement);
	}

	@Override
	public String getSource() {
		// The source is stored as the identity passed to the base Internal constructor, so
		// getSource returns that identity.
		return getInternalArgumentMapping().getIdentity();
	}

	@Override
	public String getDestination() {
		return getInternalArgumentMapping().getDestination();
	}

	Internal getInternalArgumentMapping() {
		return (Internal) getInternalElement();
	}

	@Override
	public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor) {
		return visitor.Visit(this);
	}

	public static class Internal extends com.telletix.data.entity.schemamodel.SchemaElement.Internal<ArgumentMapping> {

		private final String _destination;

		public Internal(String source, String destination) {
			super(source);
			_destination = destination;
		}

		public String getDestination() {
			return _destination;
		}

		@Override
		public ArgumentMapping getOuterSchemaElement(SchemaElement parent) {
			return new ArgumentMapping(parent, this);
		}

		static Internal Read(ParserContext context, Element element) {

			ArgumentCheck.notNull(context, "context");
			ArgumentCheck.notNull(element, "element");

			// Both attributes are checked before returning, so the context gets a report for each
			// missing attribute, not only the first.
			String source = explicitAttribute(element, "source", null);
			if (source == null) {
				context.MissingAttribute(element, "source");
			}

			String destination = explicitAttribute(element, "destination", null);
			if (destination == null) {
				context.MissingAttribute(element, "destination");
			}

			if (source != null && destination != null) {
				return new Internal(source, destination);
			}

			// Null means at least one attribute was missing, so callers must handle a null result.
			return null;
		}
	}
}
