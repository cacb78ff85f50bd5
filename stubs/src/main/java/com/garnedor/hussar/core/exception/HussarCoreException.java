// Stand-in for the platform's HussarCoreException: the unchecked exception of the core layer.
package com.garnedor.hussar.core.exception;

/**
 * 核心异常
 */
public class HussarCoreException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public HussarCoreException(String message) {
    super(message);
  }
}
