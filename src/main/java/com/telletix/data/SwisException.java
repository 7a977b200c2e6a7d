package com.telletix.data;

/**
 * Base class representing an error that occurred during a SWIS API.
 * Adds support for error code and human-readable (i.e. shown to either user
 * or non-administrators) message in the generic {@link Exception} class.
 */
public class SwisException extends RuntimeException implements IErrorCodeException {
  private static final long serialVersionUID = 62990567007222441L;
  private final int errorCode;
  private final String userMessage;

  /**
   * Constructs an <code>SwisException</code> object with a provided message
   * and error code.
   *
   * @param message Description of the problem.
   * @param errorCode Error code of the problem.
   */
  public SwisException(String message, ErrorCode errorCode) {
    this(message, message, errorCode.getValue());
  }
  
  /**
   * Constructs an <code>SwisException</code> object with a provided message,
   * error code, and nested reason.
   *
   * @param message Description of this problem.
   * @param errorCode Error code of the problem.
   * @param inner Cause of this problem.
   */
  public SwisException(String message, ErrorCode errorCode, Exception inner) {
    this(message, message, errorCode.getValue(), inner);
  }

  /**
   * Constructs an <code>SwisException</code> object with a provided message,
   * human-readable (and sanitized), and error code.
   *
   * @param message Description of this problem.
   * @param userMessage Human-readable problem message.
   * @param errorCode Error code of the problem.
   */
  public SwisException(String message, String userMessage, ErrorCode errorCode) {
    this(message, userMessage, errorCode.getValue());
  }

  /**
   * Constructs an <code>SwisException</code> object with a provided message,
   * human-readable (and sanitized), error code, and nested reason.
   *
   * @param message Description of the problem.
   * @param userMessage Human-readable problem message.
   * @param errorCode Error code of the problem.
   * @param inner Cause of the problem.
   */
  public SwisException(String message, String userMessage, ErrorCode errorCode, Exception inner) {
    this(message, userMessage, errorCode.getValue(), inner);
  }

  /**
   * Constructs an <code>SwisException</code> object with a provided message, and error code.
   *
   * @param message Description of the problem.
   * @param errorCode Error code of the problem.
   */
  public SwisException(String message, int errorCode) {
    this(message, message, errorCode);
  }
  
  /**
   * Constructs an <code>SwisException</code> object with a provided message,
   * error code, and nested reason.
   *
   * @param message Description of this problem.
   * @param errorCode Error code of the problem.
   * @param inner Cause of this problem.
   */
  public SwisException(String message, int errorCode, Exception inner) {
    this(message, message, errorCode, inner);
  }

  /**
   * Constructs an <code>SwisException</code> object with a provided message,
   * human-readable (and sanitized), and error code.
   *
   * @param message Description of this problem.
   * @param userMessage Human-readable problem message.
   * @param errorCode Error code of the problem.
   */
  public SwisException(String message, String userMessage, int errorCode) {
    super(message);
    this.errorCode = errorCode;
    this.userMessage = userMessage;
  }

  /**
   * Constructs an <code>SwisException</code> object with a provided message,
   * human-readable (and sanitized), error code, and nested reason.
   *
   * @param message Description of the problem.
   * @param userMessage Human-readable problem message.
   * @param errorCode Error code of the problem.
   * @param inner Cause of the problem.
   */
  public SwisException(String message, String userMessage, int errorCode, Exception inner) {
    super(message, inner);
    this.errorCode = errorCode;
    this.userMessage = userMessage;
  }

  @Override
  public int getErrorCode() {
    return errorCode;
  }
  @Override
  public String getUserMessage() {
    return userMessage;
  }

}
