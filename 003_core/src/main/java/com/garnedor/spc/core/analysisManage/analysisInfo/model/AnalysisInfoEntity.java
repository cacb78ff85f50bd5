/*
 * Maps one row of SPC_ANALYSIS, the main record of a control-chart analysis, and inherits the base
 * fields of the platform entity that has a delete flag. The record holds the chart definition, the
 * judgment and rounding options, the refresh settings and job id for periodic collection, and the
 * running state: status, pause and polling flags, the last pool sort taken, the last analysis time
 * and the current history id. Status, mode and flag codes are stored as strings rather than enums,
 * so comparisons must use their string values. Fields marked exist = false are left out of
 * MyBatis-Plus statements and only travel with the object in memory.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 分析信息主表
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("SPC_ANALYSIS")
public class AnalysisInfoEntity extends HussarDelflagEntity {

    /**
     * A fixed serial version keeps older serialized copies readable after columns are added to the
     * entity.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 分析ID
     */
    @TableId(value = "ANALYSIS_ID", type = IdType.ASSIGN_ID)
    private Long analysisId;

    /**
     * 分析图编码（日期前缀加流水号）
     */
    @TableField("ANALYSIS_CODE")
    private String analysisCode;

    /**
     * 分析图名称
     */
    @TableField("ANALYSIS_NAME")
    private String analysisName;

    /**
     * 控制项目ID
     */
    @TableField("CONTROL_PROJECT_ID")
    private String controlProjectId;

    /**
     * 分析阶段（字典 analysis_stage）
     */
    @TableField("ANALYSIS_STAGE")
    private String analysisStage;

    /**
     * 控制图类型 xr、xs、x_r、xmr、p、np、c、u、laneyP（字典 control_chart_type）
     */
    @TableField("ANALYSIS_TYPE")
    private String analysisType;

    /**
     * 数据类型 0计量 1计数
     */
    @TableField("DATA_TYPE")
    private String dataType;

    /**
     * 数据来源 1手工录入 2指标查询 3周期采集
     */
    @TableField("SOURCE_TYPE")
    private String sourceType;

    /**
     * 规格上限
     */
    @TableField("USL")
    private String usl;

    /**
     * 目标值
     */
    @TableField("SL")
    private String sl;

    /**
     * 规格下限
     */
    @TableField("LSL")
    private String lsl;

    /**
     * 子组容量
     */
    @TableField("SUBGROUP_SIZE")
    private Integer subgroupSize;

    /**
     * 子组大小类型 1固定子组 2按组号（动态）子组
     */
    @TableField("SUBGROUP_SIZE_TYPE")
    private String subgroupSizeType;

    /**
     * 子组个数
     */
    @TableField("SUBGROUP_NUMBER")
    private Integer subgroupNumber;

    /**
     * 箱线图虚拟子组大小
     */
    @TableField("VIRTUAL_SUBGROUP_SIZE")
    private Integer virtualSubgroupSize;

    /**
     * 自定义UCL
     */
    @TableField("UCL")
    private String ucl;

    /**
     * 自定义CL
     */
    @TableField("CL")
    private String cl;

    /**
     * 自定义LCL
     */
    @TableField("LCL")
    private String lcl;

    /**
     * 第二张图自定义UCL
     */
    @TableField("UCLR")
    private String uclr;

    /**
     * 第二张图自定义CL
     */
    @TableField("CLR")
    private String clr;

    /**
     * 第二张图自定义LCL
     */
    @TableField("LCLR")
    private String lclr;

    /**
     * EWMA权重系数
     */
    @TableField("EWMA_R")
    private BigDecimal ewmaR;

    /**
     * 说明
     */
    @TableField("EXPLANATION")
    private String explanation;

    /**
     * 变量值1至10，对应工序变量 field1 至 field10
     */
    @TableField("FIELD_1")
    private String field1;

    /**
     * FIELD_2 through FIELD_10 follow the same pattern as FIELD_1: each is a nullable string
     * column mapped to the property with the same number, with no type, length or range enforced
     * here, so any value checks belong to the code that fills them.
     */
    @TableField("FIELD_2")
    private String field2;

    @TableField("FIELD_3")
    private String field3;

    @TableField("FIELD_4")
    private String field4;

    @TableField("FIELD_5")
    private String field5;

    @TableField("FIELD_6")
    private String field6;

    @TableField("FIELD_7")
    private String field7;

    @TableField("FIELD_8")
    private String field8;

    @TableField("FIELD_9")
    private String field9;

    /**
     * FIELD_10 closes the set; adding another variable column would need both a new field here and
     * a matching column in SPC_ANALYSIS.
     */
    @TableField("FIELD_10")
    private String field10;

    /**
     * 是否分别判异 1是 0否
     */
    @TableField("IS_SEPARATE_JUDGMENT")
    private String isSeparateJudgment;

    /**
     * 判异规则组ID
     */
    @TableField("GROUP_ID")
    private Long groupId;

    /**
     * 判异规则组名称
     */
    @TableField("GROUP_NAME")
    private String groupName;

    /**
     * 判异模式（字典 judgment_mode）
     */
    @TableField("JUDGMENT_MODE")
    private String judgmentMode;

    /**
     * 分析模式 1筛选分析 2续控分析
     */
    @TableField("ANALYSIS_MODE")
    private String analysisMode;

    /**
     * 刷新间隔
     */
    @TableField("REFRESH_INTERVAL")
    private Integer refreshInterval;

    /**
     * 刷新间隔单位（字典 time_unit）
     */
    @TableField("INTERVAL_TYPE")
    private String intervalType;

    /**
     * 最新点个数
     */
    @TableField("LATEST_POINT")
    private Integer latestPoint;

    /**
     * 分组维度
     */
    @TableField("GROUP_DIMENSION")
    private String groupDimension;

    /**
     * 周期采集的筛选条件（JSON）
     */
    @TableField("FILTER_CONDITIONS")
    private String filterConditions;

    /**
     * 是否修约 1是 0否
     */
    @TableField("IS_ROUND")
    private String isRound;

    /**
     * 修约规则（字典 round_rule）
     */
    @TableField("ROUND_RULE")
    private String roundRule;

    /**
     * 修约小数位数
     */
    @TableField("DECIMAL_PLACES")
    private Integer decimalPlaces;

    /**
     * 分析状态 1未开始 2分析中 3已结束 4已暂停
     */
    @TableField("ANALYSIS_STATUS")
    private String analysisStatus;

    /**
     * 数据状态 0无数据 1有数据
     */
    @TableField("DATA_STATUS")
    private String dataStatus;

    /**
     * 是否暂停 1是 0否
     */
    @TableField("IS_PAUSE")
    private String isPause;

    /**
     * 轮询状态 0未分析 1分析中 2数据不足
     */
    @TableField("IS_POLLING")
    private String isPolling;

    /**
     * 已取数据池数据的最后序号
     */
    @TableField("LAST_SORT")
    private Integer lastSort;

    /**
     * 最近分析时间
     */
    @TableField("LAST_ANALYSIS_TIME")
    private LocalDateTime lastAnalysisTime;

    /**
     * 定时任务ID
     */
    @TableField("JOB_ID")
    private Long jobId;

    /**
     * 当前历史分析主键
     */
    @TableField("HISTORY_ANALYSIS_ID")
    private String historyAnalysisId;

    /**
     * 负责人ID
     */
    @TableField("CHARGE_PERSON_ID")
    private Long chargePersonId;

    /**
     * 负责人名称
     */
    @TableField("CHARGE_PERSON_NAME")
    private String chargePersonName;

    /**
     * 附件ID（导入文件）
     */
    @TableField("FILE_ID")
    private Long fileId;

    /**
     * 图表样式JSON
     */
    @TableField("STYLE_JSON")
    private String styleJson;

    /**
     * 创建者名称
     */
    @TableField("CREATOR_NAME")
    private String creatorName;

    /**
     * 最后编辑者名称
     */
    @TableField("LAST_EDITOR_NAME")
    private String lastEditorName;

    /**
     * 控制项目名称
     */
    @TableField(exist = false)
    private String controlProjectName;

    /**
     * 控制项目类型路径名称
     */
    @TableField(exist = false)
    private String typeNamePath;

    /**
     * 本次分析类型 1新增 2编辑 3筛选 4续控
     */
    @TableField(exist = false)
    private String currentAnalysisType;

    /**
     * 分析数据源
     */
    @TableField(exist = false)
    private List<AnalysisDataSource> analysisDataSourceList;
}
