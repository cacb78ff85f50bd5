// Stand-in for the platform's ApiResponse: the JSON envelope of every route.
package com.garnedor.hussar.platform.core.base.apiresult;

import java.io.Serializable;

import lombok.Data;

/**
 * 统一返回结果：code、success、msg 与 data
 *
 * @param <T> 数据类型
 */
@Data
public class ApiResponse<T> implements Serializable {

  private static final long serialVersionUID = 1L;

  public static final int SUCCESS_CODE = 200;

  public static final int FAIL_CODE = 500;

  private int code;

  private boolean success;

  private String msg;

  private T data;

  public ApiResponse() {
  }

  public ApiResponse(int code, boolean success, String msg, T data) {
    this.code = code;
    this.success = success;
    this.msg = msg;
    this.data = data;
  }

  public static <T> ApiResponse<T> success() {
    return new ApiResponse<>(SUCCESS_CODE, true, "success", null);
  }

  public static <T> ApiResponse<T> success(T data) {
    return new ApiResponse<>(SUCCESS_CODE, true, "success", data);
  }

  public static <T> ApiResponse<T> success(T data, String msg) {
    return new ApiResponse<>(SUCCESS_CODE, true, msg, data);
  }

  public static <T> ApiResponse<T> fail(String msg) {
    return new ApiResponse<>(FAIL_CODE, false, msg, null);
  }
}
