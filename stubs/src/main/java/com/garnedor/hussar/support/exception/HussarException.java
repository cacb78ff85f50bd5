// Stand-in for the platform's support HussarException: the unchecked business exception.
package com.garnedor.hussar.support.exception;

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

  public HussarException(Throwable cause) {
    super(cause);
  }
}
