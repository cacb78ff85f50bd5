/*
 * Maps one raw measurement in SPC_DATA_POOL_DATA: the control project and synced project it
 * belongs to, when and by whom it was detected, the sample value and its order, ten generic
 * variable columns, the source type, and audit data copied from the source system. The ten FIELD
 * columns are the slots that process variable settings name field1 to field10, so their meaning
 * and value type come from that configuration. Detection and source timestamps are strings, while
 * syncTime is a LocalDateTime. Unlike the other entities here it implements BaseEntity instead of
 * extending HussarBaseEntity, so equality and hash code cover only the fields declared here.
 */
package com.garnedor.spc.core.dataPool.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * <p>
 * 数据池数据表（原始检测数据）
 * </p>
 *
 */
@Data
@TableName("SPC_DATA_POOL_DATA")
public class DataPoolDataEntity implements BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 数据池数据ID
     */
    @TableId(value = "POOL_DATA_ID", type = IdType.ASSIGN_ID)
    private Long poolDataId;

    /**
     * 同步数据ID
     */
    @TableField("SYNC_DATA_ID")
    private String syncDataId;

    /**
     * 控制项目ID
     */
    @TableField("CONTROL_PROJECT_ID")
    private String controlProjectId;

    /**
     * 同步项目ID
     */
    @TableField("SYNC_PROJECT_ID")
    private String syncProjectId;

    /**
     * 检测时间
     */
    @TableField("DETECT_TIME")
    private String detectTime;

    /**
     * 检测人
     */
    @TableField("DETECTOR")
    private String detector;

    /**
     * 检测人名称
     */
    @TableField("DETECTOR_NAME")
    private String detectorName;

    /**
     * 检测值
     */
    @TableField("SAMPLE_VALUE")
    private String sampleValue;

    /**
     * 数据顺序
     */
    @TableField("DATA_SORT")
    private Integer dataSort;

    /**
     * 变量值1
     */
    @TableField("FIELD_1")
    private String field1;

    /**
     * 变量值2
     */
    @TableField("FIELD_2")
    private String field2;

    /**
     * 变量值3
     */
    @TableField("FIELD_3")
    private String field3;

    /**
     * 变量值4
     */
    @TableField("FIELD_4")
    private String field4;

    /**
     * 变量值5
     */
    @TableField("FIELD_5")
    private String field5;

    /**
     * 变量值6
     */
    @TableField("FIELD_6")
    private String field6;

    /**
     * 变量值7
     */
    @TableField("FIELD_7")
    private String field7;

    /**
     * 变量值8
     */
    @TableField("FIELD_8")
    private String field8;

    /**
     * 变量值9
     */
    @TableField("FIELD_9")
    private String field9;

    /**
     * 变量值10
     */
    @TableField("FIELD_10")
    private String field10;

    /**
     * 扩展标识字段
     */
    @TableField("ADD_FLAG_FIELD")
    private String addFlagField;

    /**
     * 来源类型（字典 resource_type）
     */
    @TableField("RESOURCE_TYPE")
    private String resourceType;

    /**
     * 同步时间
     */
    @TableField("SYNC_TIME")
    private LocalDateTime syncTime;

    /**
     * 源数据创建人
     */
    @TableField("SYNC_CREATOR")
    private String syncCreator;

    /**
     * 源数据创建人名称
     */
    @TableField("SYNC_CREATOR_NAME")
    private String syncCreatorName;

    /**
     * 源数据创建时间
     */
    @TableField("SYNC_CREATE_TIME")
    private String syncCreateTime;

    /**
     * 源数据最后修改人
     */
    @TableField("SYNC_LAST_EDITOR")
    private String syncLastEditor;

    /**
     * 源数据最后修改人名称
     */
    @TableField("SYNC_LAST_EDITOR_NAME")
    private String syncLastEditorName;

    /**
     * 源数据最后修改时间
     */
    @TableField("SYNC_LAST_TIME")
    private String syncLastTime;
}
