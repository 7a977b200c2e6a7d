package com.telletix.data;

/**
 * The exception that is thrown when a method call is invalid for the object's current state.
 */
public class InvalidOperationException extends IllegalArgumentException {

  private static final long serialVersionUID = 4719380436912651838L;

  public InvalidOperationException(String message) {
    super(message);
  }

  /**
   * Constructs a new exception with the specified detail message and cause.
   *
   * @param message The detail message.
   * @param cause The cause.
   */
  public InvalidOperationException(String message, Throwable cause) {
    super(message, cause);
  }
}
