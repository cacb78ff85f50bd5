// Stand-in for the platform's exception handling: answers its exceptions, and any other RuntimeException the
// code throws with a message for the user, with ApiResponse.fail(message), HTTP 200.
package com.garnedor.hussar.support.exception;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 平台异常统一处理
 */
@RestControllerAdvice
public class HussarExceptionHandler {

  private static final Logger logger = LoggerFactory.getLogger(HussarExceptionHandler.class);

  @ExceptionHandler(RuntimeException.class)
  public ApiResponse<Object> handle(RuntimeException e) {
    logger.warn("exception: {}", e.getMessage(), e);
    return ApiResponse.fail(e.getMessage());
  }
}
