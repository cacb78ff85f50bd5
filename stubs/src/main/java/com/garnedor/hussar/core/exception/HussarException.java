// Stand-in for the platform's core HussarException: the unchecked business exception of the core layer.
package com.garnedor.hussar.core.exception;

/**
 * 业务异常
 */
public class HussarException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public HussarException(String message) {
    super(message);
  }

  public HussarException(String message, Throwable cause) {
    super(message, cause);
  }
}
