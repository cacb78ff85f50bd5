/*
 * Maps one row of SPC_ANALYSIS_DATA_SOURCE: a single measurement taken into one analysis, linked
 * to the analysis by analysisId and to the data pool row by poolId. Lombok generates the
 * accessors, and because callSuper is true, equality also compares the fields inherited from the
 * base entity. The sample value and detect time are kept as strings, while the counts for
 * attribute data are integers. Ten generic FIELD columns are mapped as plain strings with no
 * meaning fixed here.
 */
package com.garnedor.spc.core.analysisDataSource.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 分析数据源：参与一次控制图分析的检测数据
 * </p>
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("SPC_ANALYSIS_DATA_SOURCE")
public class AnalysisDataSource extends HussarBaseEntity {

    /**
     * A fixed serial version keeps older serialized copies readable after fields are added.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 数据源ID
     */
    @TableId(value = "SOURCE_ID", type = IdType.ASSIGN_ID)
    private Long sourceId;

    /**
     * 分析ID
     */
    @TableField("ANALYSIS_ID")
    private Long analysisId;

    /**
     * 数据池数据ID
     */
    @TableField("POOL_ID")
    private Long poolId;

    /**
     * 分析类型
     */
    @TableField("ANALYSIS_TYPE")
    private String analysisType;

    /**
     * 数据顺序
     */
    @TableField("DATA_SORT")
    private Integer dataSort;

    /**
     * 组号
     */
    @TableField("GROUP_NUM")
    private String groupNum;

    /**
     * 动态分组的分析点序号
     */
    @TableField("DYNAMIC_POINT_INDEX")
    private Integer dynamicPointIndex;

    /**
     * 检测时间
     */
    @TableField("DETECT_TIME")
    private String detectTime;

    /**
     * 检测人
     */
    @TableField("DETECTOR")
    private Long detector;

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
     * 检测数（计数型）
     */
    @TableField("DETECT_NUM")
    private Integer detectNum;

    /**
     * 不合格数（计数型）
     */
    @TableField("FAIL_NUM")
    private Integer failNum;

    /**
     * 是否排除 1是 0否
     */
    @TableField("IS_EXCLUDE")
    private String isExclude;

    /**
     * FIELD_1 to FIELD_10 map one to one onto field1 to field10, with no type or range enforced in
     * this class.
     */
    @TableField("FIELD_1")
    private String field1;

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

    @TableField("FIELD_10")
    private String field10;

    /**
     * 创建人名称
     */
    @TableField("CREATOR_NAME")
    private String creatorName;

    /**
     * 最后编辑人名称
     */
    @TableField("LAST_EDITOR_NAME")
    private String lastEditorName;
}
