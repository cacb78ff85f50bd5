// Stand-in for the platform's job task context (com.garnedor.hussar).
package com.garnedor.hussar.support.job.execution.core.processor;

import lombok.Data;

/**
 * What a processor is given on a firing.
 */
@Data
public class TaskContext {

  private Long instanceId;

  private Long jobId;

  private String jobParams;
}
