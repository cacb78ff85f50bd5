// Stand-in for the platform's job processor interface (com.garnedor.hussar).
package com.garnedor.hussar.support.job.execution.core.processor.sdk;

import com.garnedor.hussar.support.job.execution.core.processor.ProcessResult;
import com.garnedor.hussar.support.job.execution.core.processor.TaskContext;

/**
 * A Spring bean that a job calls on each firing.
 */
public interface BasicProcessor {

  ProcessResult process(TaskContext taskContext) throws Exception;
}
