/*
 * Carries the settings and state of a scheduled job as a plain bean, with one getter and setter
 * per field and no logic between them. Every numeric field uses a wrapper type, so null stands for
 * a value never set, and reading it returns null instead of zero. No setter checks its input.
 * Ranges, formats and the meaning of numeric codes are left to whatever fills or reads the object.
 */
package com.garnedor.spc.adapter.job.vo;

import io.swagger.annotations.ApiModelProperty;

import java.time.LocalDateTime;

public class JobInfoApiVo {


    /**
     * Held as a Long, like appId, subAppId and tenantId, so it stays null until assigned rather
     * than defaulting to 0.
     */
    @ApiModelProperty(value = "任务id")
    private Long id;

    @ApiModelProperty(value = "应用id")
    private Long appId;

    @ApiModelProperty(value="子应用id")
    private Long subAppId;

    /**
     * Any Integer is accepted, including zero, negative values or null; nothing in this class
     * limits it.
     */
    @ApiModelProperty(value = "并发度")
    private Integer concurrency;

    /**
     * Kept as one String, so naming several workers means packing them into a single text value
     * that this class never parses.
     */
    @ApiModelProperty(value = "指定机器运行")
    private String designatedWorkers;

    /**
     * Stored as given. The class maps no code to a strategy and rejects none.
     */
    @ApiModelProperty(value = "分配策略")
    private Integer dispatchStrategy;

    /**
     * A numeric code stored without validation, like dispatchStrategy.
     */
    @ApiModelProperty(value = "执行类型")
    private Integer executeType;

    /**
     * Free-form text; any structure inside it is interpreted by its reader, not by this bean.
     */
    @ApiModelProperty(value = "扩展参数")
    private String extra;

    /**
     * Shares its annotation text with taskRetryNum. In the generated API description, only the
     * field name tells this instance-level count from the task-level one.
     */
    @ApiModelProperty(value = "重试次数")
    private Integer instanceRetryNum;

    /**
     * A Long limit with no range check; null means no value was set.
     */
    @ApiModelProperty(value = "任务整体超时时间")
    private Long instanceTimeLimit;

    @ApiModelProperty(value = "任务描述")
    private String jobDescription;

    @ApiModelProperty(value = "任务名称")
    private String jobName;

    /**
     * Passed along as one String; splitting or parsing it is up to whoever reads it.
     */
    @ApiModelProperty(value = "任务参数")
    private String jobParams;

    /**
     * Stored as plain text; this bean neither parses nor checks it.
     */
    @ApiModelProperty(value = "生命周期")
    private String lifecycle;

    /**
     * Both this limit and maxWorkerCount accept zero or negative values, since nothing here
     * validates them.
     */
    @ApiModelProperty(value = "最大同时运行任务数")
    private Integer maxInstanceNum;

    @ApiModelProperty(value = "最大机器数量")
    private Integer maxWorkerCount;

    /**
     * The three resource minimums are Doubles, so fractional amounts such as 0.5 can be expressed.
     */
    @ApiModelProperty(value = "最低CPU核心数量")
    private Double minCpuCores;

    @ApiModelProperty(value = "最低磁盘空间")
    private Double minDiskSpace;

    @ApiModelProperty(value = "最低内存空间")
    private Double minMemorySpace;

    /**
     * LocalDateTime has no time zone or offset, so writer and reader must agree on the zone.
     * Because the type is immutable, the reference returned by the getter cannot be used to change
     * this field.
     */
    @ApiModelProperty(value = "下一次调度时间")
    private LocalDateTime nextTriggerTime;

    /**
     * A single String even for several users, so the caller must encode any list into it.
     */
    @ApiModelProperty(value = "报警用户ID")
    private String notifyUserIds;

    /**
     * Opaque text stored alongside processorType; the bean does not relate the two.
     */
    @ApiModelProperty(value = "执行器信息")
    private String processorInfo;

    @ApiModelProperty(value = "执行器类型")
    private Integer processorType;

    /**
     * setStatus accepts any value, so this object enforces no order of status changes.
     */
    @ApiModelProperty(value = "任务状态")
    private Integer status;

    @ApiModelProperty(value = "重试次数")
    private Integer taskRetryNum;

    /**
     * This class does not check that the expression matches the code held in timeExpressionType.
     */
    @ApiModelProperty(value = "时间表达式")
    private String timeExpression;

    @ApiModelProperty(value = "时间表达式类型")
    private Integer timeExpressionType;

    /**
     * With dbName, this field is simply carried along; nothing here checks that the two belong
     * together.
     */
    @ApiModelProperty(value = "租户ID")
    private Long tenantId;

    @ApiModelProperty(value = "数据源名称")
    private String dbName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public Long getSubAppId() {
        return subAppId;
    }

    public void setSubAppId(Long subAppId) {
        this.subAppId = subAppId;
    }

    /**
     * Getters return the stored wrapper as is. Unboxing a getter such as this one into an int
     * throws a NullPointerException when the field was never set.
     */
    public Integer getConcurrency() {
        return concurrency;
    }

    public void setConcurrency(Integer concurrency) {
        this.concurrency = concurrency;
    }

    public String getDesignatedWorkers() {
        return designatedWorkers;
    }

    public void setDesignatedWorkers(String designatedWorkers) {
        this.designatedWorkers = designatedWorkers;
    }

    public Integer getDispatchStrategy() {
        return dispatchStrategy;
    }

    public void setDispatchStrategy(Integer dispatchStrategy) {
        this.dispatchStrategy = dispatchStrategy;
    }

    public Integer getExecuteType() {
        return executeType;
    }

    public void setExecuteType(Integer executeType) {
        this.executeType = executeType;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Integer getInstanceRetryNum() {
        return instanceRetryNum;
    }

    public void setInstanceRetryNum(Integer instanceRetryNum) {
        this.instanceRetryNum = instanceRetryNum;
    }

    public Long getInstanceTimeLimit() {
        return instanceTimeLimit;
    }

    public void setInstanceTimeLimit(Long instanceTimeLimit) {
        this.instanceTimeLimit = instanceTimeLimit;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    public void setJobDescription(String jobDescription) {
        this.jobDescription = jobDescription;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getJobParams() {
        return jobParams;
    }

    public void setJobParams(String jobParams) {
        this.jobParams = jobParams;
    }

    public String getLifecycle() {
        return lifecycle;
    }

    public void setLifecycle(String lifecycle) {
        this.lifecycle = lifecycle;
    }

    public Integer getMaxInstanceNum() {
        return maxInstanceNum;
    }

    public void setMaxInstanceNum(Integer maxInstanceNum) {
        this.maxInstanceNum = maxInstanceNum;
    }

    public Integer getMaxWorkerCount() {
        return maxWorkerCount;
    }

    public void setMaxWorkerCount(Integer maxWorkerCount) {
        this.maxWorkerCount = maxWorkerCount;
    }

    public Double getMinCpuCores() {
        return minCpuCores;
    }

    public void setMinCpuCores(Double minCpuCores) {
        this.minCpuCores = minCpuCores;
    }

    public Double getMinDiskSpace() {
        return minDiskSpace;
    }

    public void setMinDiskSpace(Double minDiskSpace) {
        this.minDiskSpace = minDiskSpace;
    }

    public Double getMinMemorySpace() {
        return minMemorySpace;
    }

    public void setMinMemorySpace(Double minMemorySpace) {
        this.minMemorySpace = minMemorySpace;
    }

    public LocalDateTime getNextTriggerTime() {
        return nextTriggerTime;
    }

    public void setNextTriggerTime(LocalDateTime nextTriggerTime) {
        this.nextTriggerTime = nextTriggerTime;
    }

    public String getNotifyUserIds() {
        return notifyUserIds;
    }

    public void setNotifyUserIds(String notifyUserIds) {
        this.notifyUserIds = notifyUserIds;
    }

    public String getProcessorInfo() {
        return processorInfo;
    }

    public void setProcessorInfo(String processorInfo) {
        this.processorInfo = processorInfo;
    }

    public Integer getProcessorType() {
        return processorType;
    }

    public void setProcessorType(Integer processorType) {
        this.processorType = processorType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getTaskRetryNum() {
        return taskRetryNum;
    }

    public void setTaskRetryNum(Integer taskRetryNum) {
        this.taskRetryNum = taskRetryNum;
    }

    public String getTimeExpression() {
        return timeExpression;
    }

    public void setTimeExpression(String timeExpression) {
        this.timeExpression = timeExpression;
    }

    public Integer getTimeExpressionType() {
        return timeExpressionType;
    }

    public void setTimeExpressionType(Integer timeExpressionType) {
        this.timeExpressionType = timeExpressionType;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }
}
