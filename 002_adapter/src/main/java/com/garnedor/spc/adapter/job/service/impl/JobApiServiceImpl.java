/*
 * Manages scheduled jobs by forwarding each call to the platform job service and unwrapping the
 * result. Saving first converts the adapter DTO into the platform's save request. A checked
 * ParseException from the service is rethrown unchecked, so none of these methods declares a
 * checked exception.
 */
package com.garnedor.spc.adapter.job.service.impl;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.job.core.request.http.SaveJobInfoRequest;
import com.garnedor.hussar.support.job.dispatch.api.service.JobServiceService;
import com.garnedor.hussar.support.job.dispatch.dao.service.JobInfoService;
import com.garnedor.spc.adapter.job.dto.JobInfoApiDto;
import com.garnedor.spc.adapter.job.service.IJobApiService;

import java.text.ParseException;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JobApiServiceImpl implements IJobApiService {
    @Autowired
    private JobServiceService jobService;
    @Resource
    private JobInfoService jobInfoService;

    @Override
    public Long saveJob(JobInfoApiDto jobInfoApiDto){
        // The platform service takes its own request type, so the DTO's properties are copied into
        // a SaveJobInfoRequest before the call.
        SaveJobInfoRequest jobInfo = HussarUtils.copyProperties(jobInfoApiDto, SaveJobInfoRequest.class);
        try {
            ApiResponse<Long> response = jobService.saveJobApi(jobInfo);
            // Only the response's data is returned; any other content of the ApiResponse is
            // dropped.
            return response.getData();
        } catch (ParseException e) {
            // Wrapping the checked ParseException keeps the interface free of throws clauses.
            // Callers see a RuntimeException with the original exception as its cause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void disableJob(Long jobId){
        // Uses the same wrapping as saveJob, so a parse failure while disabling or enabling
        // reaches callers unchecked.
        try {
            jobService.disableJobApi(jobId);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void enableJob(Long jobId){
        try {
            jobService.enableJobApi(jobId);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void deleteJob(Long jobId){
        // Has no try block because this call declares no checked exception here. Any result it
        // produces is discarded.
        jobService.deleteJobApi(jobId);
    }

    @Override
    public boolean physicalDeleteJob(Long jobId){
        ApiResponse<Boolean> response = jobService.physicalDeleteJob(jobId);
        // The Boolean data is auto-unboxed to boolean, so a response without data throws a
        // NullPointerException here.
        return response.getData();
    }
}
