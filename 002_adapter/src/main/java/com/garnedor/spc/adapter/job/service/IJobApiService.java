/*
 * Declares job management for adapter callers: save returning a Long, enable, disable, delete, and
 * a physical delete that reports a boolean.
 */
package com.garnedor.spc.adapter.job.service;

import com.garnedor.spc.adapter.job.dto.JobInfoApiDto;

public interface IJobApiService {

    Long saveJob(JobInfoApiDto jobInfo);

    void disableJob(Long jobId);

    void enableJob(Long jobId);

    void deleteJob(Long jobId);

    boolean physicalDeleteJob(Long jobId);
}
