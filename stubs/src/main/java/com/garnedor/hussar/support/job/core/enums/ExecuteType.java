// Stand-in for the platform's job enum (com.garnedor.hussar); only the constants the project uses.
package com.garnedor.hussar.support.job.core.enums;

/**
 * How a job's instance is run.
 */
public enum ExecuteType {
  STANDALONE
}
