// Stand-in for the platform's job save request (com.garnedor.hussar); only the fields the project sets.
package com.garnedor.hussar.support.job.core.request.http;

import com.garnedor.hussar.support.job.core.enums.ExecuteType;
import com.garnedor.hussar.support.job.core.enums.ProcessorType;
import com.garnedor.hussar.support.job.core.enums.TimeExpressionType;

import lombok.Data;

/**
 * A job to save: a new one when id is null, else the job with that id is replaced.
 */
@Data
public class SaveJobInfoRequest {

  private Long id;

  private Long appId;

  private String jobName;

  private String jobDescription;

  private String jobParams;

  private TimeExpressionType timeExpressionType;

  /**
   * A cron expression, or the period in milliseconds for FIXED_RATE.
   */
  private String timeExpression;

  private ExecuteType executeType;

  private ProcessorType processorType;

  /**
   * Class name (or bean name) of the BasicProcessor bean to call.
   */
  private String processorInfo;

  private Integer maxInstanceNum;

  private Integer instanceRetryNum;

  /**
   * Whether the job is scheduled once saved; null counts as true.
   */
  private Boolean enable;

  private String tenantCode;
}
