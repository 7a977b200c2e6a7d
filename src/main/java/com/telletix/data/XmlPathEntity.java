package com.telletix.data;

/**
 * Entity segment of an XmlPath.
 *
 */
public class XmlPathEntity extends XmlPathSegment {

  @Override
  public XmlPathSegmentType getElementType() {
    return XmlPathSegmentType.Entity;
  }

  /**
   * Gets the entity type of this XML entity.
   *
   * @return Entity type of this XML entity.
   */
  public String getEntityType() {
    return (String) this.attributes.get("EntityType");
  }

  /**
   * Sets entity type of this XML entity.
   *
   * @param value New entity type.
   */
  public void setEntityType(String value) {
    this.attributes.put("EntityType", value);
  }

  /**
   * Checks if this entity is dynamic.
   *
   * @return <code>true</code> if this entity is dynamic.
   */
  public boolean isDynamic() {
    if (this.attributes.containsKey("IsDynamic")) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Sets if this entity is dynamic.
   *
   * @param value <code>true</code> to set this entity as dynamic.
   */
  public void setIsDynamic(boolean value) {
    if (!value) {
      this.attributes.remove("IsDynamic");
    } else {
      this.attributes.put("IsDynamic", value);
    }
  }

  /**
   * Initializes a <code>XmlPathEntity</code> with a given name and entity type.
   *
   * @param name Name to be used for this entity.
   * @param entityType entityType to be used for this entity.
   */
  public XmlPathEntity(String name, String entityType) {
    this.setName(name);
    this.setEntityType(entityType);
  }

  /**
   * Initializes a <code>XmlPathEntity</code> with a given name, entity type, and dynamic property.
   *
   * @param name Name to be used for this entity.
   * @param entityType Entity type to be used for this entity.
   * @param isDynamic Whether this entity is dynamic.
   */
  public XmlPathEntity(String name, String entityType, boolean isDynamic) {
    this(name, entityType);
    this.setIsDynamic(isDynamic);
  }

  /**
   * Converts this object to string. In format "[ENTITY_NAME][[ATTRIBUTE]=[VALUE],[ATTRIBUTE2]=[VALUE2]...]".
   *
   * @return Converted string.
   */
  @Override
  public String toString() {
    return String.format("%s%s", this.getName(), this.attributesToString());
  }
}
