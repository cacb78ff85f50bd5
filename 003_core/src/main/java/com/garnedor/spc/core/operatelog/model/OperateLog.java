/*
 * Maps one row of table SPC_OPERATE_LOG through MyBatis-Plus: which operation was done on which
 * business record, by whom and when, with the operation's content kept as one JSON string in
 * OPERATE_RECORD. The key uses IdType.ASSIGN_ID, so MyBatis-Plus fills operateLogId on insert when
 * it is null instead of the database generating it.
 */
package com.garnedor.spc.core.operatelog.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * <p>
 * 操作日志
 * </p>
 *
 */
@Data
@TableName("SPC_OPERATE_LOG")
public class OperateLog implements BaseEntity {

    /**
     * Fixed serialization version, so a changed field list alone does not make earlier serialized
     * instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 日志ID
     */
    @TableId(value = "OPERATE_LOG_ID", type = IdType.ASSIGN_ID)
    private Long operateLogId;

    /**
     * 业务类型编码（BusinessTypeConstant）
     */
    @TableField("BUSINESS_TYPE")
    private String businessType;

    /**
     * 操作类型编码（LogConstant）
     */
    @TableField("OPERATE_TYPE")
    private String operateType;

    /**
     * 业务ID
     */
    @TableField("BUSINESS_ID")
    private Long businessId;

    /**
     * 业务名称
     */
    @TableField("BUSINESS_NAME")
    private String businessName;

    /**
     * 操作人ID
     */
    @TableField("OPERATOR")
    private Long operator;

    /**
     * 操作人名称
     */
    @TableField("OPERATOR_NAME")
    private String operatorName;

    /**
     * 操作时间
     */
    @TableField("OPERATE_TIME")
    private LocalDateTime operateTime;

    /**
     * 操作内容（JsonItem 列表的 JSON）
     */
    @TableField("OPERATE_RECORD")
    private String operateRecord;
}
