package com.telletix.data;

/**
 * 
 * The exception that is thrown when a null reference is passed to a method that does not accept it as a valid argument.
 * 
 */
public class ArgumentNullException extends IllegalArgumentException {

  private static final long serialVersionUID = 6989666844671090971L;
  private final String argument;

  /**
   * Constructs a new exception with no detail message.
   */
  public ArgumentNullException() {
    this.argument = null;
  }

  /**
   * Constructs a new exception with the specified argument name and detail message.
   * 
   * @param argument The name of the parameter that caused the exception.
   * @param message The detail message (which is saved for later retrieval by the {@link #getMessage()} method).
   */
  public ArgumentNullException(String argument, String message) {
    super(message);
    this.argument = argument;
  }

  /**
   * Constructs a new exception with the argument name as detail message.
   *
   * @param argument The name of the parameter that caused the exception.
   */
  public ArgumentNullException(String argument) {
    super(argument);
    this.argument = argument;
  }


  /**
   * Constructs a new exception with the specified cause.
   * 
   * @param cause The cause not null.
   */
  public ArgumentNullException(Throwable cause) {
    this(null, cause);
  }

  /**
   * Constructs a new exception with the specified detail message and cause.
   * 
   * @param message The detail message (which is saved for later retrieval by the {@link #getMessage()} method).
   * @param cause The cause (which is saved for later retrieval by the {@link #getCause()} method).
   *        (A <tt>null</tt> value is permitted, and indicates that the cause is nonexistent or unknown.)
   */
  public ArgumentNullException(String message, Throwable cause) {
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
