package com.telletix.data;

/**
  * All possible types of an XmlPathSegment
  *
  */
public enum XmlPathSegmentType {
  /**
   * Type entity.
   */
  Entity,

  /**
   * Type navigation property.
   */
  NavigationProperty,

  /**
   * Type property.
   */
  Property;
}
