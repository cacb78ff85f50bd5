package com.garnedor.spc.core.operatelog.vo;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * <p>
 * 操作日志VO
 * </p>
 *
 */
@Data
public class OperateLogVO {

    /**
     * 日志ID
     */
    private Long operateLogId;

    /**
     * 业务类型
     */
    private String businessType;

    /**
     * 操作类型
     */
    private String operateType;

    /**
     * 业务ID
     */
    private Long businessId;

    /**
     * 业务名称
     */
    private String businessName;

    /**
     * 操作人ID
     */
    private Long operator;

    /**
     * 操作人名称
     */
    private String operatorName;

    /**
     * 操作时间
     */
    private LocalDateTime operateTime;

    /**
     * 操作内容JSON
     */
    private String recordJson;

    /**
     * 操作内容项（由 recordJson 解析）
     */
    private List<JsonItem> contentItems;
}
