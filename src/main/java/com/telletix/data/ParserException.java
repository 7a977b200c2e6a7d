package com.telletix.data;

import org.antlr.runtime.RecognitionException;

/**
 * The exception that is thrown when a query text cannot be parsed or is semantically invalid.
 */
public class ParserException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public ParserException(String message) {
    super(message);
  }

  /**
   * Constructs a new exception from a recognition error of the parser.
   *
   * @param cause The recognition error; its position is part of the message.
   */
  public ParserException(RecognitionException cause) {
    // The position comes from the parser's recognition error; the "near" part is left out when the
    // error has no token or the token has no text.
    super(String.format("Syntax error at line %d, position %d%s", cause.line, cause.charPositionInLine,
        cause.token != null && cause.token.getText() != null ? " near '" + cause.token.getText() + "'" : ""), cause);
  }
}
