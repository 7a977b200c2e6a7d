/*
 * Read-only record of where a schema element came from: line number, position within the line and
 * source file, exposed only through getters.
 */
package com.telletix.data.entity.schemamodel;

import org.w3c.dom.Node;

public class SourcePositionInfo {
  private int lineNumber;
  private int linePosition;
  private String sourceFile;

  public int getLineNumber() {
    return lineNumber;
  }

  public int getLinePosition() {
    return linePosition;
  }

  public String getSourceFile() {
    return sourceFile;
  }

  public SourcePositionInfo() {

  }

  public SourcePositionInfo(Node node) {
  }
}
