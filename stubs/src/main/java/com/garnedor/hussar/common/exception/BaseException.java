// Stand-in for the platform's BaseException: the common unchecked exception.
package com.garnedor.hussar.common.exception;

/**
 * 基础异常
 */
public class BaseException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public BaseException(String message) {
    super(message);
  }
}
