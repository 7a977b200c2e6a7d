/*
 * Base for schema type elements, and the place where a qualified type name is split into namespace
 * and short type name. The internal form keeps the full qualified name as its identity, while the
 * name it passes to its parent is only the part after the last dot, found by ParseName through
 * splitType.
 */
package com.telletix.data.entity.schemamodel;

import com.telletix.data.util.StringUtils;

public abstract class SchemaType
    extends SchemaElement
    implements ISchemaType {

  SchemaType(SchemaElement parent, InternalBase internalElement) {
    super(parent, internalElement);
  }

  /**
   * Keeps only the type-name half of splitType, so "a.b.C" becomes "C" and a name without dots
   * comes back unchanged.
   */
  protected static String ParseName(String value) {
    SplitTypeResult split = splitType(value);
    return split.typename;
  }

  abstract static class InternalSchemaType<T>
      extends Internal<T> {
    /**
     * The unsplit qualified name given to the constructor; getIdentity returns it, while the
     * inherited name holds only the last segment.
     */
    private final String _fqName;

    /**
     * The shorter constructors chain down to the four-argument one, filling in empty display name
     * and description and a new default source position.
     */
    InternalSchemaType(String fullName) {
      this(fullName, "", "");
    }

    InternalSchemaType(String fullName, String displayName) {
      this(fullName, displayName, "");
    }

    InternalSchemaType(String fullName, String displayName, String description) {
      this(fullName, displayName, description, new SourcePositionInfo());
    }

    InternalSchemaType(String fullName, String displayName, String description,
        SourcePositionInfo sourcePositionInfo) {
      super(ParseName(fullName), displayName, description, sourcePositionInfo);
      _fqName = fullName;
    }

    @Override
    public String getIdentity() {
      return _fqName;
    }
  }

  private static class SplitTypeResult {
    public String ns;
    public String typename;
  }

  /**
   * Splits a qualified type name at its last '.' into namespace and type name.
   */
  public static SplitTypeResult splitType(String name) {
    SplitTypeResult result = new SplitTypeResult();
    // Uses lastIndexOf, so only the final dot splits: "a.b.C" gives ns "a.b" and typename "C"; a
    // null name throws NullPointerException here.
    int pos = name.lastIndexOf('.');
    if (pos >= 0) {
      result.ns = StringUtils.substring(name, 0, pos);
      result.typename = StringUtils.substring(name, pos + 1, name.length());
    } else {
      // No dot means an empty namespace and the whole input as the type name.
      result.ns = "";
      result.typename = name;
    }
    return result;
  }

}
