/*
 * Immutable description of what was done: the log type, the business record's id and name, and the
 * content items. Instances come only from fromBusiness, because the constructor is private.
 * getOperateLog later reads the type's two codes and serializes the content items to JSON, so a
 * log type must be present for the entry to be saved.
 */
package com.garnedor.spc.core.operatelog.dto;

import com.garnedor.spc.core.operatelog.common.enums.LogType;
import com.garnedor.spc.core.operatelog.vo.JsonItem;

import java.util.List;

/**
 * <p>
 * 操作日志DTO
 * </p>
 *
 */
public class OperateLogAPIDTO {
    /**
     * 日志类型
     */
    private final LogType logType;

    /**
     * 日志内容项
     */
    private final List<JsonItem> contentItems;

    /**
     * 业务id
     */
    private final Long businessId;

    /**
     * 业务名称
     */
    private final String businessName;

    private OperateLogAPIDTO(LogType lotType, List<JsonItem> contentItems, Long businessId, String businessName) {
        this.logType = lotType;
        this.contentItems = contentItems;
        this.businessId = businessId;
        this.businessName = businessName;
    }

    public static OperateLogAPIDTO fromBusiness(LogType lotType,
                                                List<JsonItem> contentItems,
                                                Long businessId, String businessName) {
        return new OperateLogAPIDTO(
                lotType,
                contentItems,
                businessId, businessName
        );
    }

    public LogType getLogType() {
        return logType;
    }

    /**
     * The list passed to fromBusiness is kept and returned by reference.
     */
    public List<JsonItem> getContentItems() {
        return contentItems;
    }

    public Long getBusinessId() {
        return businessId;
    }

    public String getBusinessName() {
        return businessName;
    }
}
