package com.telletix.data;

/**
 * An <code>InvalidArgumentException</code> object is thrown by the any of
 * the components when the provided argument is invalid.
 */
public class InvalidArgumentException extends SwisException {

  private static final long serialVersionUID = -9159888205536579224L;

  /**
   * Constructs an <code>InvalidArgumentException</code> object with a provided message.
   *
   * @param message Problem message.
   */
  public InvalidArgumentException(String message) {
    super(message, message, ErrorCode.InvalidArgument);
  }

  /**
   * Constructs an <code>InvalidArgumentException</code> object with a provided message and error code.
   *
   * @param message Problem message.
   * @param errorCode Error that generated the problem.
   */
  public InvalidArgumentException(String message, ErrorCode errorCode) {
    super(message, message, errorCode.getValue());
  }

  /**
   * Constructs an <code>InvalidArgumentException</code> object with a provided message, error code, and nested reason.
   *
   * @param message Problem message.
   * @param errorCode Error that generated the problem.
   * @param inner Cause of the problem.
   */
  public InvalidArgumentException(String message, ErrorCode errorCode, Exception inner) {
    super(message, message, errorCode.getValue(), inner);
  }

  /**
   * Constructs an <code>InvalidArgumentException</code> object with a provided message, human-readable (and sanitized)
   * message, and error code.
   *
   * @param message Problem message.
   * @param userMessage Human-readable problem message.
   * @param errorCode Error that generated this problem.
   */
  public InvalidArgumentException(String message, String userMessage, ErrorCode errorCode) {
    super(message, userMessage, errorCode.getValue());
  }

  /**
   * Constructs an <code>InvalidArgumentException</code> object with a provided message, human-readable (and sanitized)
   * message, error code, and nested reason.
   *
   * @param message Problem message.
   * @param userMessage Human-readable problem message.
   * @param errorCode Error that generated the problem.
   * @param inner Cause of the problem.
   */
  public InvalidArgumentException(String message, String userMessage, ErrorCode errorCode, Exception inner) {
    super(message, userMessage, errorCode.getValue(), inner);
  }

  /**
   * Constructs an <code>InvalidArgumentException</code> object with a provided message and error code.
   *
   * @param message Problem message.
   * @param errorCode Error that generated the problem.
   */
  public InvalidArgumentException(String message, int errorCode) {
    super(message, message, errorCode);
  }

  /**
   * Constructs an <code>InvalidArgumentException</code> object with a provided message, error code, and nested reason.
   *
   * @param message Problem message.
   * @param errorCode Error that generated the problem.
   * @param inner Cause of the problem.
   */
  public InvalidArgumentException(String message, int errorCode, Exception inner) {
    super(message, errorCode, inner);
  }

  /**
   * Constructs an <code>InvalidArgumentException</code> object with a provided message, human-readable (and sanitized)
   * message, and error code.
   *
   * @param message Problem message.
   * @param userMessage Human-readable problem message.
   * @param errorCode Error that generated this problem.
   */
  public InvalidArgumentException(String message, String userMessage, int errorCode) {
    super(message, userMessage, errorCode);
  }

  /**
   * Constructs an <code>InvalidArgumentException</code> object with a provided message, human-readable (and sanitized)
   * message, error code, and nested reason.
   *
   * @param message Problem message.
   * @param userMessage Human-readable problem message.
   * @param errorCode Error that generated the problem.
   * @param inner Cause of the problem.
   */
  public InvalidArgumentException(String message, String userMessage, int errorCode, Exception inner) {
    super(message, userMessage, errorCode, inner);
  }
}
