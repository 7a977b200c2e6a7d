/*
 * Schema element that holds a column name and a value, read from an XML element. The outer element
 * wraps an Internal holder for a given parent and passes its getters through to it. accept hands
 * the element to a visitor's Visit overload.
 */
package com.telletix.data.entity.mapping;

import com.telletix.data.entity.schemamodel.ParserContext;
import com.telletix.data.entity.schemamodel.SchemaElement;
import com.telletix.data.entity.schemamodel.SchemaElementVisitor;
import com.telletix.data.util.ArgumentCheck;

import org.w3c.dom.Element;

public class EntityTypeConditionElement extends SchemaElement implements IEntityTypeConditionElement {
	
	public EntityTypeConditionElement(SchemaElement parent, Internal internalElement) {
		super(parent, internalElement);
	}

	@Override
	public String getColumnName() {
		return getInternalEntityTypeConditionElement().getColumnName();
	}

	@Override
	public String getValue() {
		return getInternalEntityTypeConditionElement().getValue();
	}

	@Override
	public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor) {
		return visitor.Visit(this);
	}

	
	Internal getInternalEntityTypeConditionElement()
	{
		return (Internal)getInternalElement();
	}
	
	public static class Internal extends SchemaElement.Internal<EntityTypeConditionElement> {

		private final String _columnName;
		private final String _value;
		
		public Internal(String columnName, String value) {
			_columnName = columnName;
			_value = value;
		}

		public String getColumnName() {
			return _columnName;
		}

		public String getValue(){
			return _value;
		}
		

		@Override
		public EntityTypeConditionElement getOuterSchemaElement(SchemaElement parent) {
			return new EntityTypeConditionElement(parent, this);
		}
		
		public static Internal read(ParserContext context, Element element) {
			ArgumentCheck.notNull(context, "context");
			ArgumentCheck.notNull(element, "element");

			// The column name is read with explicitAttribute and the value with attribute. A null
			// value is kept as it is and is not reported.
			String columnName = explicitAttribute(element, "columnName", null);
			String value = attribute(element, "value", null);

			// Only a missing column name is reported. The method then returns null, so callers
			// must handle a null result.
			if (columnName == null) {
				context.MissingAttribute(element, "columnName");
				return null;
			}
			return new Internal(columnName, value);
		}

}
}
