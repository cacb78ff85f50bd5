/*
 * Maps a row of SPC_CHANGE_ANALYSIS_RECORD, a snapshot of an analysis taken before it changes. It
 * points back to the analysis through analysisId, a Long, and historyAnalysisId, a String, and
 * copies the stage, data source and type codes, code and name, specification limits and target,
 * and control limits. Because these are stored copies in their own table rather than references,
 * they keep the earlier values after the analysis itself is edited. All limits are strings, and
 * equality includes the inherited base fields.
 */
package com.garnedor.spc.core.changeAnalysisRecord.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 变更分析记录表：分析变更前的分析信息快照
 * </p>
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("SPC_CHANGE_ANALYSIS_RECORD")
public class ChangeAnalysisRecordEntity extends HussarBaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 记录ID
     */
    @TableId(value = "RECORD_ID", type = IdType.ASSIGN_ID)
    private Long recordId;

    /**
     * 分析ID
     */
    @TableField("ANALYSIS_ID")
    private Long analysisId;

    /**
     * 历史分析ID
     */
    @TableField("HISTORY_ANALYSIS_ID")
    private String historyAnalysisId;

    /**
     * 分析阶段（字典 analysis_stage）
     */
    @TableField("ANALYSIS_STAGE")
    private String analysisStage;

    /**
     * 数据来源（字典 analysis_data_source）
     */
    @TableField("SOURCE_TYPE")
    private String sourceType;

    /**
     * 分析类型（字典 analysis_type）
     */
    @TableField("RECORD_TYPE")
    private String recordType;

    /**
     * 分析编码
     */
    @TableField("ANALYSIS_CODE")
    private String analysisCode;

    /**
     * 分析名称
     */
    @TableField("ANALYSIS_NAME")
    private String analysisName;

    /**
     * 规格上限
     */
    @TableField("USL")
    private String usl;

    /**
     * 规格目标
     */
    @TableField("SL")
    private String sl;

    /**
     * 规格下限
     */
    @TableField("LSL")
    private String lsl;

    /**
     * 控制上限
     */
    @TableField("UCL")
    private String ucl;

    /**
     * 中心线
     */
    @TableField("CL")
    private String cl;

    /**
     * 控制下限
     */
    @TableField("LCL")
    private String lcl;

    /**
     * 创建人名称
     */
    @TableField("CREATOR_NAME")
    private String creatorName;
}
