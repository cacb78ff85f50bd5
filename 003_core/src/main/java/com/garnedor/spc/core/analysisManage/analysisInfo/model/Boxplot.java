/*
 * Maps one row of SPC_BOXPLOT, the stored box plot result of an analysis keyed by analysisId, with
 * its grouped statistics kept as one JSON string and its creator fields declared here. Lombok
 * generates the accessors, and equality covers only the fields of this class.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 箱线图分析结果，按 analysisId 关联分析。与 ControlData 一样不继承基础实体，审计字段在此声明。
 */
@Data
@TableName("SPC_BOXPLOT")
public class Boxplot {

    /**
     * TableId sets no IdType, so how boxplotId is filled is left to the global MyBatis-Plus
     * setting.
     */
    @TableId("BOXPLOT_ID")
    private Long boxplotId;

    /**
     * 分析ID
     */
    @TableField("ANALYSIS_ID")
    private Long analysisId;

    /**
     * 规格上限
     */
    @TableField("USL")
    private String usl;

    /**
     * 规格下限
     */
    @TableField("LSL")
    private String lsl;

    /**
     * 箱线图排序（X轴标记）
     */
    @TableField("BOXPLOT_SORT")
    private String boxplotSort;

    /**
     * 箱线图分组统计数据（JSON）
     */
    @TableField("BOXPLOT_GROUP")
    private String boxplotGroup;

    /**
     * 创建人ID
     */
    @TableField("CREATOR")
    private Long creator;

    /**
     * 创建人名称
     */
    @TableField("CREATOR_NAME")
    private String creatorName;

    /**
     * 创建时间
     */
    @TableField("CREATE_TIME")
    private LocalDateTime createTime;
}
