/*
 * Carries the job id of a task instance across the adapter API, with a Swagger description for the
 * one field.
 */
package com.garnedor.spc.adapter.instance.vo;

import io.swagger.annotations.ApiModelProperty;

/**
 * 任务实例详情
 */
public class InstanceInfoApiVo {

    @ApiModelProperty(value = "任务id")
    private Long jobId;

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }
}
