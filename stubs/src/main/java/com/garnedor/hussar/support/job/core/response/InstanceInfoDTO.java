// Stand-in for the platform's job instance info (com.garnedor.hussar).
package com.garnedor.hussar.support.job.core.response;

import lombok.Data;

/**
 * One firing of a job.
 */
@Data
public class InstanceInfoDTO {

  private Long instanceId;

  private Long jobId;

  private Long appId;

  private String jobParams;

  /**
   * 3 running, 4 failed, 5 succeeded.
   */
  private Integer status;

  /**
   * Message of the processor's result, or of the error it threw.
   */
  private String result;

  /**
   * Start of the run, epoch milliseconds.
   */
  private Long actualTriggerTime;

  /**
   * End of the run, epoch milliseconds.
   */
  private Long finishedTime;
}
