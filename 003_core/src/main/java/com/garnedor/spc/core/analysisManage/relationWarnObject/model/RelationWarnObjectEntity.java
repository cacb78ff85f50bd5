package com.garnedor.spc.core.analysisManage.relationWarnObject.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;

import lombok.Data;

/**
 * <p>
 * 关联预警对象表：分析项的告警对象（人员、角色、责任人）
 * </p>
 *
 */
@Data
@TableName("SPC_RELATION_WARN_OBJECT")
public class RelationWarnObjectEntity extends HussarBaseEntity {

    /**
     * 关联预警对象ID
     */
    @TableId("RELATION_OBJECT_ID")
    private Long relationObjectId;

    /**
     * 分析项ID
     */
    @TableField("ANALYSIS_ID")
    private Long analysisId;

    /**
     * 对象类型（0人员 1角色 2责任人）
     */
    @TableField("OBJECT_TYPE")
    private String objectType;

    /**
     * 业务ID（人员ID或角色ID）
     */
    @TableField("BUSINESS_ID")
    private Long businessId;

    /**
     * 业务名称（人员或角色名称）
     */
    @TableField("BUSINESS_NAME")
    private String businessName;
}
