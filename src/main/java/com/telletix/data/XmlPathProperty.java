package com.telletix.data;

import org.apache.commons.lang.StringUtils;

/**
 * Property segment type of an XmlPath.
 *
 */
public class XmlPathProperty extends XmlPathSegment {

  @Override
  public XmlPathSegmentType getElementType() {
    return XmlPathSegmentType.Property;
  }

  /**
   * Gets the type of this property.
   *
   * @return Type of this property.
   */
  public String getPropertyType() {
    return (String) this.attributes.get("PropertyType");
  }

  /**
   * Sets the type of this property.
   *
   * @param value New type of this property.
   */
  public void setPropertyType(String value) {
    this.attributes.put("PropertyType", value);
  }

  /**
   * Gets the default value of this property.
   *
   * @return Default value of this property.
   */
  public String getDefaultValue() {
    if (!this.attributes.containsKey("DefaultValue")) {
      return null;
    }
    return (String) this.attributes.get("DefaultValue");
  }

  /**
   * Sets the default value of this property.
   *
   * @param value New default value of this property.
   */
  public void setDefaultValue(String value) {
    if (StringUtils.isEmpty(value)) {
      this.attributes.remove("DefaultValue");
    } else {
      this.attributes.put("DefaultValue", value);
    }
  }

  /**
   * Initializes a <code>XmlPathProperty</code> with a given name.
   *
   * @param name Name of this property.
   */
  public XmlPathProperty(String name) {
    this.setName(name);
  }

  /**
   * Initializes a <code>XmlPathProperty</code> with a given name and a default value.
   *
   * @param name Name of this property.
   * @param defaultValue Default value of this property.
   */
  public XmlPathProperty(String name, String defaultValue) {
    this(name);
    this.setDefaultValue(defaultValue);
  }

  /**
   * Converts this object to string. In format "@[PROPERTY_NAME][[ATTRIBUTE]=[VALUE],[ATTRIBUTE2]=[VALUE2]...]".
   *
   * @return Converted string.
   */
  @Override
  public String toString() {
    return String.format("@%s%s", this.getName(), this.attributesToString());
  }
}
