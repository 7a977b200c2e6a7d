/*
 * A key/value setting in the schema model, read from a "setting" XML element. Read checks the
 * element, takes the key and value attributes and builds the internal form through the factory.
 * getOuterSchemaElement then wraps that internal form in a SettingElement under a given parent,
 * and the wrapper's getters delegate back to it. The setting's name is its key.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.util.ArgumentCheck;

import org.w3c.dom.Element;

class SettingElement
    extends SchemaElement
    implements ISettingElement {

  @Override
  public String getKey() {
    return getInternalSettingElement().getKey();
  }

  @Override
  public String getValue() {
    return getInternalSettingElement().getValue();
  }

  /**
   * The cast holds because the constructor only accepts an Internal.
   */
  Internal getInternalSettingElement() {
    return (Internal) this.getInternalElement();
  }

  SettingElement(SchemaElement parent, Internal internalElement) {
    super(parent, internalElement);
  }

  @Override
  public <TResult> TResult accept(SchemaElementVisitor<TResult> visitor) {
    // Double dispatch: selects the visitor's overload for SettingElement.
    return visitor.Visit(this);
  }

  static class Internal
      extends SchemaElement.Internal<SettingElement> {
    @Override
    String getName() {
      return this.getKey();
    }

    private final String key;

    String getKey() {
      return key;
    }

    private final String value;

    String getValue() {
      return value;
    }

    Internal(String key, String value) {
      super();
      this.key = key;
      this.value = value;
    }

    @Override
    public SettingElement getOuterSchemaElement(SchemaElement parent) {
      // Each call makes a new wrapper around this same internal object, so every wrapper shares
      // one key and value.
      return new SettingElement(parent, this);
    }

    static Internal Read(ParserContext context, Element element) {
      ArgumentCheck.notNull(context, "context");
      ArgumentCheck.notNull(element, "element");
      verifyElement(element, "setting");

      String key = explicitAttribute(element, "key", null);
      // The key is required: when it is absent the context is told, and reading goes on with a
      // null key unless that call throws; the value is optional and defaults to null.
      if (key == null)
        context.MissingAttribute(element, "key");
      String value = attribute(element, "value", null);

      return SchemaElementInternalFactory.SettingElement(key, value);
    }


  }
}
