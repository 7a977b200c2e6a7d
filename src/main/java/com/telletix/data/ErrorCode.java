package com.telletix.data;

/**
 * Error codes carried by {@link SwisException} and its subclasses.
 */
public enum ErrorCode {
  AccessDenied(1),
  InvalidArgument(2);

  private final int value;

  ErrorCode(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
