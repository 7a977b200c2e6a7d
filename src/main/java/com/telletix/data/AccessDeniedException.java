package com.telletix.data;

/**
 * An <code>AccessDeniedException</code> object is thrown by the any of
 * the components when the attempted operation is denied due to insufficient
 * rights.
 */
public class AccessDeniedException extends SwisException {

  private static final long serialVersionUID = 3139835116721030198L;

  /**
   * Constructs an <code>AccessDeniedException</code> object with a provided message.
   *
   * @param message Problem message.
   */
  public AccessDeniedException(String message) {
    super(message, message, ErrorCode.AccessDenied);
  }

  /**
   * Constructs an <code>AccessDeniedException</code> object with a provided message and error code.
   *
   * @param message Problem message.
   * @param errorCode Error that generated the problem.
   */
  public AccessDeniedException(String message, ErrorCode errorCode) {
    super(message, message, errorCode.getValue());
  }

  /**
   * Constructs an <code>AccessDeniedException</code> object with a provided message, error code, and nested reason.
   *
   * @param message Problem message.
   * @param errorCode Error that generated the problem.
   * @param inner Cause of the problem.
   */
  public AccessDeniedException(String message, ErrorCode errorCode, Exception inner) {
    super(message, message, errorCode.getValue(), inner);
  }

  /**
   * Constructs an <code>AccessDeniedException</code> object with a provided message, human-readable (and sanitized)
   * message, and error code.
   *
   * @param message Problem message.
   * @param userMessage Human-readable problem message.
   * @param errorCode Error that generated this problem.
   */
  public AccessDeniedException(String message, String userMessage, ErrorCode errorCode) {
    super(message, userMessage, errorCode.getValue());
  }

  /**
   * Constructs an <code>AccessDeniedException</code> object with a provided message, human-readable (and sanitized)
   * message, error code, and nested reason.
   *
   * @param message Problem message.
   * @param userMessage Human-readable problem message.
   * @param errorCode Error that generated the problem.
   * @param inner Cause of the problem.
   */
  public AccessDeniedException(String message, String userMessage, ErrorCode errorCode, Exception inner) {
    super(message, userMessage, errorCode.getValue(), inner);
  }

  /**
   * Constructs an <code>AccessDeniedException</code> object with a provided message and error code.
   *
   * @param message Problem message.
   * @param errorCode Error that generated the problem.
   */
  public AccessDeniedException(String message, int errorCode) {
    super(message, message, errorCode);
  }

  /**
   * Constructs an <code>AccessDeniedException</code> object with a provided message, error code, and nested reason.
   *
   * @param message Problem message.
   * @param errorCode Error that generated the problem.
   * @param inner Cause of the problem.
   */
  public AccessDeniedException(String message, int errorCode, Exception inner) {
    super(message, errorCode, inner);
  }

  /**
   * Constructs an <code>AccessDeniedException</code> object with a provided message, human-readable (and sanitized)
   * message, and error code.
   *
   * @param message Problem message.
   * @param userMessage Human-readable problem message.
   * @param errorCode Error that generated this problem.
   */
  public AccessDeniedException(String message, String userMessage, int errorCode) {
    super(message, userMessage, errorCode);
  }

  /**
   * Constructs an <code>AccessDeniedException</code> object with a provided message, human-readable (and sanitized)
   * message, error code, and nested reason.
   *
   * @param message Problem message.
   * @param userMessage Human-readable problem message.
   * @param errorCode Error that generated the problem.
   * @param inner Cause of the problem.
   */
  public AccessDeniedException(String message, String userMessage, int errorCode, Exception inner) {
    super(message, userMessage, errorCode, inner);
  }
}
