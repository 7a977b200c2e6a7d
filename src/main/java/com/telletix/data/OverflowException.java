package com.telletix.data;

/**
 * The exception that is thrown when an arithmetic, casting, or conversion operation results in an overflow.
 */
public class OverflowException extends IllegalArgumentException {

  private static final long serialVersionUID = -5203718243405917553L;

  public OverflowException(String message) {
    super(message);
  }
}
