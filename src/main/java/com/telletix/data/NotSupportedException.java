package com.telletix.data;

/**
 * The exception that is thrown when an operation is not supported.
 * 
 */
public class NotSupportedException extends IllegalArgumentException {

  private static final long serialVersionUID = 2353614816714536594L;

  public NotSupportedException() {}

  public NotSupportedException(String message) {
    super(message);
  }

  /**
   * Constructs a new exception with the specified cause.
   * 
   * @param cause The cause not null.
   */
  public NotSupportedException(Throwable cause) {
    this(null, cause);
  }

  /**
   * Constructs a new exception with the specified detail message and cause.
   * 
   * @param message The detail message (which is saved for later retrieval by the {@link #getMessage()} method).
   * @param cause The cause (which is saved for later retrieval by the {@link #getCause()} method).
   *        (A <tt>null</tt> value is permitted, and indicates that the cause is nonexistent or unknown.)
   */
  public NotSupportedException(String message, Throwable cause) {
    super(message, cause);
  }
}
