package com.telletix.data;

/**
 * The exception that is thrown when the value of an index is outside the
 * allowable range of values.
 * 
 */
public class IndexOutOfRangeException extends IllegalArgumentException {

  private static final long serialVersionUID = -452847529461451049L;
  private final String argument;

  /**
   * Constructs a new exception with no detail message.
   */
  public IndexOutOfRangeException() {
    this.argument = null;
  }

  /**
   * Constructs a new exception with the specified argument name and detail message.
   * 
   * @param argument The name of the parameter that causes the exception.
   * @param message The detail message (which is saved for later retrieval by the {@link #getMessage()} method).
   */
  public IndexOutOfRangeException(String argument, String message) {
    super(message);
    this.argument = argument;
  }

  /**
   * Constructs a new exception with the specified detail message.
   * 
   * @param message The detail message.
   */
  public IndexOutOfRangeException(String message) {
    super(message);
    this.argument = null;
  }

  /**
   * Constructs a new exception with the specified cause.
   * 
   * @param cause The cause not null.
   */
  public IndexOutOfRangeException(Throwable cause) {
    this(null, cause);
  }

  /**
   * Constructs a new exception with the specified detail message and cause.
   * 
   * @param message The detail message (which is saved for later retrieval by the {@link #getMessage()} method).
   * @param cause The cause (which is saved for later retrieval by the {@link #getCause()} method).
   *        (A <tt>null</tt> value is permitted, and indicates that the cause is nonexistent or unknown.)
   */
  public IndexOutOfRangeException(String message, Throwable cause) {
    super(message, cause);
    this.argument = null;
  }

  /**
   * Name of the argument that caused the exception.
   * @return Argument name.
   */
  public String getArgument() {
    return argument;
  }
}
