package com.telletix.data;

/**
 * The exception that is thrown when the value of an argument is outside the allowable range of values as defined by the invoked method.
 * 
 */
public class ArgumentOutOfRangeException extends IllegalArgumentException {

  private static final long serialVersionUID = -4528477794614663049L;
  private final String argument;

  /**
   * Constructs a <code>ArgumentOutOfRangeException</code> with no detail message.
   */
  public ArgumentOutOfRangeException() {
    this.argument = null;
  }

  /**
   * Constructs a <code>ArgumentOutOfRangeException</code> with the specified detail message.
   * 
   * @param argument The name of the parameter that caused the exception.
   * @param message The detailed message.
   */
  public ArgumentOutOfRangeException(String argument, String message) {
    super(message);
    this.argument = argument;
  }

  /**
   * Constructs a <code>ArgumentOutOfRangeException</code> with the specified detail message.
   * 
   * @param message The detailed message.
   */
  public ArgumentOutOfRangeException(String message) {
    super(message);
    this.argument = null;
  }

  /**
   * Constructs a new exception with the specified cause.
   * 
   * @param cause The cause not null.
   */
  public ArgumentOutOfRangeException(Throwable cause) {
    this(null, cause);
  }

  /**
   * Constructs a new exception with the specified detail message and cause.
   * 
   * @param message The detail message (which is saved for later retrieval by the {@link #getMessage()} method).
   * @param cause The cause (which is saved for later retrieval by the {@link #getCause()} method).
   *        (A <tt>null</tt> value is permitted, and indicates that the cause is nonexistent or unknown.)
   */
  public ArgumentOutOfRangeException(String message, Throwable cause) {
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
