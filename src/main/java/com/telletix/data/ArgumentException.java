package com.telletix.data;

/**
 * The exception that is thrown when one of the arguments provided to a method is not valid.
 */
public class ArgumentException extends IllegalArgumentException {

  private static final long serialVersionUID = -2484315432950380522L;

  public ArgumentException(String message) {
    super(message);
  }
}
