package com.telletix.data;

/**
 * An exception that returns an error code and a user safe exception message.
 */
public interface IErrorCodeException {
  /**
   * Gets the error code of this exception.
   *
   * @return The error code of this exception.
   */
  int getErrorCode();

  /**
   * Gets the user-safe message of this exception.
   *
   * @return The user-safe message of this exception.
   */
  String getUserMessage();
}
