package com.telletix.data;

import com.telletix.data.util.ArgumentCheck;
import com.telletix.data.util.Func;
import com.telletix.data.util.IterableUtils;
import com.telletix.data.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Immutable XML path class.
 *
 */
public class XmlPath {
  public List<XmlPathSegment> segments;

  /**
   * Initializes a <code>XmlPath</code> with a given list.
   *
   * @param segments List of segments to use.
   */
  public XmlPath(List<XmlPathSegment> segments) {
    ArgumentCheck.notNull(segments, "segments");
    this.segments = Collections.unmodifiableList(segments);
  }

  /**
   * Initializes a <code>XmlPath</code> with a given list.
   *
   * @param segments List of segments to use.
   */
  public XmlPath(XmlPathSegment ... segments) {
    this.segments = Collections.unmodifiableList(Arrays.asList(segments));
  }

  /**
   * Parses an XML path and returns <code>XmlPath</code> object with these segments.
   *
   * @param path XML path to be parsed.
   * @return Parsed <code>XmlPath</code> object.
   */
  public static XmlPath parse(String path) {
    ArgumentCheck.notNullOrEmpty(path, "path");

    return new XmlPath(parsePath(path));
  }

  /**
   * Gets segment list of this XML path.
   *
   * @return List of segments of this XML path.
   */
  public List<XmlPathSegment> getSegments() {
    return this.segments;
  }

  /**
   * Converts this object to string. The segments are joined with "/".
   *
   * @return Converted string.
   */
  @Override
  public String toString() {
    return StringUtils.join(IterableUtils.select(this.segments, new Func<XmlPathSegment, String>() {
      @Override
      public String process(XmlPathSegment segment) {
        return segment.toString();
      }
    }).iterator(), "/");
  }

  /**
   * Custom implementation of <code>equals</code> method of this object.
   *
   * @param obj Object to be checked if it is equal to this instance.
   * @return <code>true</code> if this instance is equal to given object.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof XmlPath)) {
      return false;
    }
    XmlPath rhs = (XmlPath) obj;
    if (IterableUtils.count(segments) != IterableUtils.count(rhs.segments)) {
      return false;
    }

    Iterator<XmlPathSegment> lhsSegmentEnumerator = this.segments.iterator();
    Iterator<XmlPathSegment> rhsSegmentEnumerator = rhs.segments.iterator();

    while (lhsSegmentEnumerator.hasNext() && rhsSegmentEnumerator.hasNext()) {
      if (!lhsSegmentEnumerator.next().equals(rhsSegmentEnumerator.next())) {
        return false;
      }
    }

    return true;
  }

  /**
   * Gets the hash code of this instance.
   *
   * @return Hash code of this instance.
   */
  @Override
  public int hashCode() {
    int hashCode = 17;
    for (XmlPathSegment segment : this.segments) {
      hashCode = (hashCode * 23) + segment.hashCode();
    }
    return hashCode;
  }

  /**
   * Parses the raw xml path into a list of entities and its properties and fill all
   * them into an XmlEntity list
   *
   * @param xmlPath xml path to be parsed
   * @return list of entities and its properties
   */
  private static List<XmlPathSegment> parsePath(String xmlPath) {
    List<XmlPathSegment> segments = new ArrayList<XmlPathSegment>();
    String[] parts = StringUtils.split(xmlPath, "/");
    boolean hadProperty = false;
    int i = 0;
    for (String part : parts) {
      if (hadProperty) {
        throw new InvalidOperationException(String.format(
          "Invalid path: Not expecting another segment after a property - [%s]", part));
      }

      if (i % 2 == 0) {
        // It is an entity, make sure the segment is not a property
        if (part.charAt(0) == '@') {
          throw new InvalidOperationException(String.format(
            "Invalid path: Not expecting a property at this position - [%s]", part));
        }

        // Get the entity name and the type that follow the entity
        int start;
        if ((start = part.indexOf('[')) == -1) {
          throw new InvalidOperationException(String.format(
            "Invalid path: entity part should include attributes, missing '[' - [%s]", part));
        }

        int end;
        if ((end = part.indexOf(']')) == -1) {
          throw new InvalidOperationException(String.format(
            "Invalid path: entity part should include attributes, missing ']' - [%s]", part));
        }

        if (end == start + 1) {
          throw new InvalidOperationException(String.format(
            "Invalid path: entity part should include attributes, attributes empty - [%s]", part));
        }

        // EntityType is a required attribute
        String attributes = StringUtils.substring(part, start + 1, end - start - 1);
        String[] keyValuePairs = StringUtils.split(attributes, ",");
        String entityType = null;
        boolean isDynamic = false;

        for (String keyValuePair : keyValuePairs) {
          // is there an equal sign ?
          int equalPos = keyValuePair.indexOf('=');
          if (equalPos == -1) {
            throw new InvalidOperationException(String.format(
              "Invalid path: missing attribute name in entity attribute %s", keyValuePair));
          }

          // get key and value
          String key = StringUtils.substring(keyValuePair, 0, equalPos).trim();
          String value = StringUtils.substring(keyValuePair, equalPos + 1);

          if (StringUtils.equalsIgnoreCase(key, "EntityType")) {
            entityType = value;
          } else if (StringUtils.equalsIgnoreCase(key, "IsDynamic")) {
            isDynamic = Boolean.parseBoolean(value);
          } else {
            throw new InvalidOperationException(String.format(
              "Invalid path: unknown entity attribute %s", key));
          }
        }

        if (entityType == null) {
          throw new InvalidOperationException(String.format(
            "Invalid path: missing EntityType attribute for entity %s",
            StringUtils.substring(part, 0, start)));
        }

        XmlPathEntity xmlPathEntity = new XmlPathEntity(StringUtils.substring(part, 0, start), entityType);

        if (isDynamic) {
          xmlPathEntity.setIsDynamic(isDynamic);
        }

        segments.add(xmlPathEntity);
      } else {
        // It is a property, make sure it starts with '@' or '#'
        if (part.charAt(0) == '@' || part.charAt(0) == '#') {
          if (part.charAt(0) == '@') {
            int start;
            String name = null;
            String defaultValue = null;
            String propertyType = null;
            if ((start = part.indexOf('[')) != -1) {
              int end;
              if ((end = part.indexOf(']')) == -1) {
                throw new InvalidOperationException(String.format(
                  "Invalid path: property part should include the type, missing ']' - [%s]", part));
              }

              if (end == start + 1) {
                throw new InvalidOperationException(String.format(
                  "Invalid path: property part should include type, type empty - [%s]", part));
              }

              // Optional PropertyType and DefaultValue attributes
              String attributes = StringUtils.substring(part, start + 1, end - start - 1);
              String[] keyValuePairs = attributes.split(",");

              for (String keyValuePair : keyValuePairs) {
                // is there an equal sign ?
                int equalPos = keyValuePair.indexOf('=');
                if (equalPos == -1) {
                  throw new InvalidOperationException(String.format(
                    "Invalid path: missing attribute name in property attribute %s", keyValuePair));
                }

                // get key and value
                String key = StringUtils.substring(keyValuePair, 0, equalPos).trim();
                String value = StringUtils.substring(keyValuePair, equalPos + 1);

                if (StringUtils.equalsIgnoreCase(key, "PropertyType")) {
                  propertyType = value;
                } else if (StringUtils.equalsIgnoreCase(key, "DefaultValue")) {
                  defaultValue = value;
                } else {
                  throw new InvalidOperationException(String.format(
                    "Invalid path: unknown property attribute %s", key));
                }
              }

              name = StringUtils.substring(part, 1, start - 1);
            } else {
              name = part.substring(1);
            }

            XmlPathProperty xmlPathProperty = new XmlPathProperty(name);

            if (!StringUtils.isEmpty(propertyType)) {
              xmlPathProperty.setPropertyType(propertyType);
            }
            if (!StringUtils.isEmpty(defaultValue)) {
              xmlPathProperty.setDefaultValue(defaultValue);
            }
            segments.add(xmlPathProperty);
            hadProperty = true;
          } else {
            segments.add(new XmlPathNavigationProperty(part.substring(1)));
          }
        } else {
          throw new InvalidOperationException(String.format(
            "Invalid path: Expecting a property at this position - [%s]", part));
        }
      }
      ++i;
    }

    if (segments.size() % 2 != 0) {
      throw new InvalidOperationException(String.format(
        "Invalid path: The path does not finish with a property - [%s]", xmlPath));
    }

    return segments;
  }
}
