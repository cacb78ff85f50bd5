/*
 * MyBatis-Plus entity for the SPC_PROCESS_CAPABILITY table, holding one process-capability result
 * row tied to an analysis through analysisId. Every statistic, from the spec limits and sigmas to
 * the Cp/Pp family, Cv, Ca and Cpm, is kept as text rather than a number, and Ca carries its
 * percent sign inside the value. The capacity range, PPM performance, histogram columns, normal
 * curve and last subgroup points are stored as JSON strings. Lombok @Data generates the accessors,
 * equals, hashCode and toString over all fields, including the audit fields declared at the
 * bottom.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 能力分析-过程能力结果，按 analysisId 关联分析。与 ControlData 一样不继承基础实体，审计字段在此声明。
 */
@Data
@TableName("SPC_PROCESS_CAPABILITY")
public class ProcessCapability {

    /**
     * Primary key column PROCESS_CAPABILITY_ID; the annotation sets no id type, so how a new key
     * is produced follows the MyBatis-Plus global id setting.
     */
    @TableId("PROCESS_CAPABILITY_ID")
    private Long processCapabilityId;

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
     * 目标值
     */
    @TableField("TV")
    private String tv;

    /**
     * 样本均值
     */
    @TableField("SAMPLE_AVG")
    private String sampleAvg;

    /**
     * 样本数
     */
    @TableField("SAMPLE_NUM")
    private Integer sampleNum;

    /**
     * 组内标准差
     */
    @TableField("SIGMA_GROUP")
    private String sigmaGroup;

    /**
     * 整体标准差
     */
    @TableField("SIGMA_TOTAL")
    private String sigmaTotal;

    /**
     * Cp
     */
    @TableField("CP")
    private String cp;

    /**
     * Cpu
     */
    @TableField("CPU")
    private String cpu;

    /**
     * Cpl
     */
    @TableField("CPL")
    private String cpl;

    /**
     * Cpk
     */
    @TableField("CPK")
    private String cpk;

    /**
     * Pp
     */
    @TableField("PP")
    private String pp;

    /**
     * Ppu
     */
    @TableField("PPU")
    private String ppu;

    /**
     * Ppl
     */
    @TableField("PPL")
    private String ppl;

    /**
     * Ppk
     */
    @TableField("PPK")
    private String ppk;

    /**
     * 变异系数
     */
    @TableField("CV")
    private String cv;

    /**
     * 准确度Ca（带%）
     */
    @TableField("CA")
    private String ca;

    /**
     * Cpm
     */
    @TableField("CPM")
    private String cpm;

    /**
     * 能力范围（JSON）
     */
    @TableField("CAPACITY")
    private String capacity;

    /**
     * PPM性能数据（JSON）
     */
    @TableField("PERFORMANCE")
    private String performance;

    /**
     * 直方图柱（JSON）
     */
    @TableField("PROCESS_COLUMN")
    private String processColumn;

    /**
     * 正态曲线（JSON）
     */
    @TableField("PROCESS_CURVE")
    private String processCurve;

    /**
     * 最近子组数据点（JSON）
     */
    @TableField("LAST_DATA")
    private String lastData;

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
