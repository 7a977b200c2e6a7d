package com.telletix.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class of an XmlPath.
 *
 */
public abstract class XmlPathSegment {
  /**
   * Name of this segment.
   */
  String name;

  /**
   * Map of attributes of this segment.
   */
  protected Map<String, Object> attributes = new HashMap<String, Object>();

  /**
   * Gets the name of this segment.
   *
   * @return Name of this segment.
   */
  public String getName() {
    return this.name;
  }

  /**
   * Sets the name of this segment.
   *
   * @param name New name of this segment.
   */
  protected void setName(String name) {
    this.name = name;
  }

  /**
   * Gets the type of this segment.
   *
   * @return Type of this segment.
   */
  public abstract XmlPathSegmentType getElementType();

  /**
   * Converts the attributes to string representation.
   *
   * @return String representation of the attributes.
   */
  protected String attributesToString() {
    if (this.attributes.size() == 0) {
      return "";
    }

    StringBuilder builder = new StringBuilder("[");

    for (Map.Entry<String, Object> keyValuePair : this.attributes.entrySet()) {
      if (builder.length() > 1) {
        builder.append(",");
      }

      builder.append(String.format("%s=%s", keyValuePair.getKey(), keyValuePair.getValue()));
    }

    builder.append("]");
    return builder.toString();
  }

  /**
   * Checks if this <code>XmlPathSegment</code> equals other one.
   *
   * @param obj <code>XmlPathSegment</code> to be checked.
   * @return <code>true</code> if this <code>XmlPathSegment</code>
   * is equal to the other <code>XmlPathSegment</code>
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }

    // Both objects must be of the exact same runtime class
    if (!this.getClass().equals(obj.getClass())) {
      return false;
    }

    XmlPathSegment rhs = (XmlPathSegment) obj;
    if (!this.getElementType().equals(rhs.getElementType())) {
      return false;
    }

    if (!this.getName().equals(rhs.getName())) {
      return false;
    }

    if (this.attributes.size() != rhs.attributes.size()) {
      return false;
    }

    for (Map.Entry<String, Object> pair : this.attributes.entrySet()) {
      if (!rhs.attributes.containsKey(pair.getKey())) {
        return false;
      }

      if (!pair.getValue().equals(rhs.attributes.get(pair.getKey()))) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    int hashCode = 37;

    hashCode = (hashCode * 61) + this.getElementType().hashCode();
    hashCode = (hashCode * 61) + this.getName().hashCode();

    for (Map.Entry<String, Object> pair : this.attributes.entrySet()) {
      hashCode = (hashCode * 61) + pair.getKey().hashCode();
      hashCode = (hashCode * 61) + pair.getValue().hashCode();
    }

    return hashCode;
  }
}
