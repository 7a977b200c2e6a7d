package com.telletix.data;

/**
 * The exception that is thrown when a problem occurs while dealing with
 * data types.
 * 
 */
public class DataTypeException extends RuntimeException {

  private static final long serialVersionUID = 5898302791798282176L;

  public DataTypeException() {
    super("A problem occured while dealing with data types.");
  }

  public DataTypeException(String message) {
    super(message);
  }
  
  public DataTypeException(String message, Exception innerException) {
    super(message, innerException);
  }
}
