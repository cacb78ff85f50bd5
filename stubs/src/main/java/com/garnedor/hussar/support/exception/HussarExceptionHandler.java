// Stand-in for the platform's exception handling: answers its exceptions with ApiResponse.fail(message), HTTP 200.
package com.garnedor.hussar.support.exception;

import com.garnedor.hussar.common.exception.BaseException;
import com.garnedor.hussar.core.exception.HussarCoreException;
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

  @ExceptionHandler({HussarException.class, com.garnedor.hussar.core.exception.HussarException.class,
      HussarCoreException.class, BaseException.class})
  public ApiResponse<Object> handle(RuntimeException e) {
    logger.warn("platform exception: {}", e.getMessage(), e);
    return ApiResponse.fail(e.getMessage());
  }
}
