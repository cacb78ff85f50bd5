/*
 * Holds the request fields for saving a scheduled job: its id, name and description, owning app, a
 * schedule given as an expression plus its type, how it runs and which processor runs it,
 * concurrency and retry limits, an enabled flag and a tenant code. Every field is a wrapper or
 * reference type with plain getters and setters, so a value the request leaves out stays null
 * instead of becoming zero or false. The ApiModelProperty annotations only describe the fields for
 * Swagger; they do not check any input.
 */
package com.garnedor.spc.adapter.job.dto;

import com.garnedor.hussar.support.job.core.enums.ExecuteType;
import com.garnedor.hussar.support.job.core.enums.ProcessorType;
import com.garnedor.hussar.support.job.core.enums.TimeExpressionType;

import io.swagger.annotations.ApiModelProperty;

/**
 * 保存任务的请求参数
 */
public class JobInfoApiDto {

    /**
     * The id is not filled anywhere in this class, so a request without it leaves the field null.
     */
    @ApiModelProperty(value = "任务id")
    private Long id;

    @ApiModelProperty(value = "任务名称")
    private String jobName;

    @ApiModelProperty(value = "任务描述")
    private String jobDescription;

    @ApiModelProperty(value = "应用id")
    private Long appId;

    /**
     * These enum types come from the hussar job library, so the allowed values are defined there
     * and not in this class.
     */
    @ApiModelProperty(value = "时间表达式类型")
    private TimeExpressionType timeExpressionType;

    @ApiModelProperty(value = "时间表达式")
    private String timeExpression;

    @ApiModelProperty(value = "执行类型")
    private ExecuteType executeType;

    @ApiModelProperty(value = "执行器类型")
    private ProcessorType processorType;

    @ApiModelProperty(value = "执行器信息")
    private String processorInfo;

    /**
     * Both limits are Integer wrappers: an absent limit reads as null, not 0, and unboxing it
     * without a check throws NullPointerException.
     */
    @ApiModelProperty(value = "最大同时运行任务数")
    private Integer maxInstanceNum;

    @ApiModelProperty(value = "重试次数")
    private Integer instanceRetryNum;

    @ApiModelProperty(value = "是否启用")
    private Boolean enable;

    @ApiModelProperty(value = "租户编码")
    private String tenantCode;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    public void setJobDescription(String jobDescription) {
        this.jobDescription = jobDescription;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public TimeExpressionType getTimeExpressionType() {
        return timeExpressionType;
    }

    public void setTimeExpressionType(TimeExpressionType timeExpressionType) {
        this.timeExpressionType = timeExpressionType;
    }

    public String getTimeExpression() {
        return timeExpression;
    }

    public void setTimeExpression(String timeExpression) {
        this.timeExpression = timeExpression;
    }

    public ExecuteType getExecuteType() {
        return executeType;
    }

    public void setExecuteType(ExecuteType executeType) {
        this.executeType = executeType;
    }

    public ProcessorType getProcessorType() {
        return processorType;
    }

    public void setProcessorType(ProcessorType processorType) {
        this.processorType = processorType;
    }

    public String getProcessorInfo() {
        return processorInfo;
    }

    public void setProcessorInfo(String processorInfo) {
        this.processorInfo = processorInfo;
    }

    public Integer getMaxInstanceNum() {
        return maxInstanceNum;
    }

    public void setMaxInstanceNum(Integer maxInstanceNum) {
        this.maxInstanceNum = maxInstanceNum;
    }

    public Integer getInstanceRetryNum() {
        return instanceRetryNum;
    }

    public void setInstanceRetryNum(Integer instanceRetryNum) {
        this.instanceRetryNum = instanceRetryNum;
    }

    /**
     * Boolean wrapper: this returns null when the flag was never set, so using it directly in an
     * if statement would throw NullPointerException on unboxing.
     */
    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }
}
