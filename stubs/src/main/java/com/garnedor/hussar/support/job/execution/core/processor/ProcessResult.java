// Stand-in for the platform's job process result (com.garnedor.hussar).
package com.garnedor.hussar.support.job.execution.core.processor;

import lombok.Data;

/**
 * Outcome of one processor call.
 */
@Data
public class ProcessResult {

  private boolean success;

  private String msg;

  public ProcessResult(boolean success) {
    this.success = success;
  }

  public ProcessResult(boolean success, String msg) {
    this.success = success;
    this.msg = msg;
  }
}
