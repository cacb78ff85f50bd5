/*
 * Maps one row of table SPC_MEAN_ITEM through MyBatis-Plus annotations, holding the descriptive
 * statistics for one sample of a t-test: sample name, mean, standard deviation, N, confidence
 * interval of μ and standard error of the mean. Every statistic is stored as a String, so any
 * formatting or rounding happens before it is set, and rows are grouped by the ANALYSIS_ID column.
 * The @Alias lets mapper XML refer to the class by that alias instead of its full name.
 */
package com.garnedor.spc.core.analysisInstrument.tInspection.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import org.apache.ibatis.type.Alias;

/**
 * t检验的平均数项
 */
@Alias(value = "spc.setting.controlProjectManage.SpcTInspectionItem")
@TableName("SPC_MEAN_ITEM")
public class MeanItem {

    private static final long serialVersionUID = 1L;

    /**
     * 平均数项ID
     */
    @TableId(value = "MEAN_ID", type = IdType.ASSIGN_ID)
    private Long meanId;

    /**
     * T检验结果项
     */
    @TableField(value = "ANALYSIS_ID")
    private Long analysisId;

    /**
     * 样本名称
     */
    @TableField(value = "SAMPLE_NAME")
    private String sampleName;

    /**
     * 平均数
     */
    @TableField(value = "AVG_VALUE")
    private String avgValue;

    /**
     * 标准偏差
     */
    @TableField(value = "SD_VALUE")
    private String sdValue;

    /**
     * N值
     */
    @TableField(value = "N_VALUE")
    private String nValue;

    /**
     * μ置信区间
     */
    @TableField(value = "MU_CONFIDENCE_LEVEL")
    private String muConfidenceLevel;

    /**
     * 平均数标准误差
     */
    @TableField(value = "SEM_VALUE")
    private String semValue;


    /**
     * Null on a new object; with IdType.ASSIGN_ID, MyBatis-Plus generates a Long id on insert when
     * the field is still null, so callers need not set it.
     */
    public Long getMeanId() {
        return meanId;
    }

    public void setMeanId(Long meanId) {
        this.meanId = meanId;
    }

    public Long getAnalysisId() {
        return analysisId;
    }

    /**
     * Several mean rows can carry the same analysisId, which is how the per-sample rows are tied
     * to one analysis.
     */
    public void setAnalysisId(Long analysisId) {
        this.analysisId = analysisId;
    }

    public String getSampleName() {
        return sampleName;
    }

    public void setSampleName(String sampleName) {
        this.sampleName = sampleName;
    }

    public String getAvgValue() {
        return avgValue;
    }

    public void setAvgValue(String avgValue) {
        this.avgValue = avgValue;
    }

    public String getSdValue() {
        return sdValue;
    }

    public void setSdValue(String sdValue) {
        this.sdValue = sdValue;
    }

    /**
     * The lowercase n after get makes JavaBeans introspection resolve the property as nValue,
     * matching the field.
     */
    public String getnValue() {
        return nValue;
    }

    public void setnValue(String nValue) {
        this.nValue = nValue;
    }

    public String getMuConfidenceLevel() {
        return muConfidenceLevel;
    }

    public void setMuConfidenceLevel(String muConfidenceLevel) {
        this.muConfidenceLevel = muConfidenceLevel;
    }

    public String getSemValue() {
        return semValue;
    }

    public void setSemValue(String semValue) {
        this.semValue = semValue;
    }

}
