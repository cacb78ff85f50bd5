/*
 * Immutable carrier of one log entry's DTO together with the operator id, operator name and time
 * to record with it. from() starts with only the DTO, and each with method returns a new instance,
 * so earlier contexts stay unchanged. Unlike OperateLogContextBuilder.build, nothing here fills in
 * the current user or the clock, so unset fields reach the service as null.
 */
package com.garnedor.spc.core.operatelog.context;

import com.garnedor.spc.core.operatelog.dto.OperateLogAPIDTO;

import java.time.LocalDateTime;

/**
 * <p>
 * 操作日志内容
 * </p>
 *
 */
public class OperateLogContext {

    /**
     * 日志实体
     */
    private final OperateLogAPIDTO logDTO;
    /**
     * 操作人id
     */
    private final Long operatorId;
    /**
     * 操作人名称
     */
    private final String operatorName;
    /**
     * 操作时间
     */
    private final LocalDateTime operateTime;

    /**
     * Package-private, so code outside this package gets contexts only through from() and the with
     * methods, or through the builder in the same package.
     */
    OperateLogContext(OperateLogAPIDTO logDTO,
                      Long operatorId, String operatorName,
                      LocalDateTime operateTime) {
        this.logDTO = logDTO;
        this.operatorId = operatorId;
        this.operatorName = operatorName;
        this.operateTime = operateTime;
    }

    public static OperateLogContext from(OperateLogAPIDTO dto) {
        return new OperateLogContext(dto, null, null, null);
    }

    public OperateLogContext withOperator(Long id, String name) {
        return new OperateLogContext(this.logDTO, id, name, this.operateTime);
    }

    public OperateLogContext withOperateTime(LocalDateTime time) {
        return new OperateLogContext(this.logDTO, this.operatorId, this.operatorName, time);
    }

    public OperateLogAPIDTO getLogDTO() {
        return logDTO;
    }

    public Long getOperatorId() {
        return operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public LocalDateTime getOperateTime() {
        return operateTime;
    }
}
