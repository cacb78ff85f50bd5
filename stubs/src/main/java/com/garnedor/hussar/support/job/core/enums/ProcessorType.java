// Stand-in for the platform's job enum (com.garnedor.hussar); only the constants the project uses.
package com.garnedor.hussar.support.job.core.enums;

/**
 * Where a job's processor comes from.
 */
public enum ProcessorType {
  BUILT_IN
}
