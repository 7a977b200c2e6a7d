package com.telletix.data;

/**
 * Navigation property type of an XmlPath.
 *
 */
public class XmlPathNavigationProperty extends XmlPathSegment {

  @Override
  public XmlPathSegmentType getElementType() {
    return XmlPathSegmentType.NavigationProperty;
  }

  /**
   * Initializes a <code>XmlPathNavigationProperty</code> with a given name.
   *
   * @param name Name of this navigation property.
   */
  public XmlPathNavigationProperty(String name) {
    this.setName(name);
  }

  /**
   * Converts this object to string. In format "#[NAVIGATION_PROPERTY_NAME]".
   *
   * @return Converted string.
   */
  @Override
  public String toString() {
    return String.format("#%s", this.getName());
  }
}
