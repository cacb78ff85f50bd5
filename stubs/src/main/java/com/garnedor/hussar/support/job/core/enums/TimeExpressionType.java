// Stand-in for the platform's job enum (com.garnedor.hussar); only the constants the project uses.
package com.garnedor.hussar.support.job.core.enums;

/**
 * How a job's time expression is read: CRON is a Spring cron expression (seconds first),
 * FIXED_RATE a period in milliseconds.
 */
public enum TimeExpressionType {
  CRON,
  FIXED_RATE
}
