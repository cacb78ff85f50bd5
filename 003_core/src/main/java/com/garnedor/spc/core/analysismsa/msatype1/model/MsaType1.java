/*
 * Maps one row of the SPC_MSA_TYPE1 table through MyBatis-Plus, keyed by TYPE1_ID and linked by
 * ANALYSIS_MSA_ID to the analysis whose id MsaType1DTO also carries. Part of the fields mirror the
 * DTO's study settings. The others, from chart data through the two percent variations, have no
 * DTO counterpart. Every value except the two ids is a String, so numbers are kept as text and
 * must be parsed before any arithmetic.
 */
package com.garnedor.spc.core.analysismsa.msatype1.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import org.apache.ibatis.type.Alias;

/**
 * <p>
 * 类型1量具研究表
 * </p>
 */
@Alias("analysisMsa.msatype1.MsaType1")
@TableName("SPC_MSA_TYPE1")
public class MsaType1 implements BaseEntity {

    /**
     * If instances are serialized, changing this value makes older serialized copies fail to load
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    @ApiModelProperty(value = "主键")
    @TableId("TYPE1_ID")
    private Long type1Id;
    /**
     * MSA工具ID
     */
    @ApiModelProperty(value = "MSA工具ID")
    @TableField("ANALYSIS_MSA_ID")
    private Long analysisMsaId;
    /**
     * 参考值
     */
    @ApiModelProperty(value = "参考值")
    @TableField("REFERENCE_VALUE")
    private String referenceValue;
    /**
     * 公差类型
     */
    @ApiModelProperty(value = "公差类型")
    @TableField("TOL_TYPE")
    private String tolType;

    /**
     * 公差上限
     */
    @ApiModelProperty(value = "公差上限")
    @TableField("TOL_UPPER")
    private String tolUpper;

    /**
     * 公差下限
     */
    @ApiModelProperty(value = "公差下限")
    @TableField("TOL_LOWER")
    private String tolLower;
    /**
     * 公差
     */
    @ApiModelProperty(value = "公差")
    @TableField("TOLERANCE")
    private String tolerance;
    /**
     * 公差百分比
     */
    @ApiModelProperty(value = "公差百分比")
    @TableField("TOL_PERCENT")
    private String tolPercent;
    /**
     * 研究变异
     */
    @ApiModelProperty(value = "研究变异")
    @TableField("STUDY_VARIATION")
    private String studyVariation;
    /**
     * 分辨力
     */
    @ApiModelProperty(value = "分辨力")
    @TableField("RESOLUTION")
    private String resolution;
    /**
     * 进行偏倚检验
     */
    @ApiModelProperty(value = "进行偏倚检验")
    @TableField("BIAS_VERIFY_FLAG")
    private String biasVerifyFlag;
    /**
     * 图表数据
     */
    @ApiModelProperty(value = "图表数据")
    @TableField("CHART_DATA")
    private String chartData;
    /**
     * 均值
     */
    @ApiModelProperty(value = "均值")
    @TableField("MEAN")
    private String mean;
    /**
     * 标准差
     */
    @ApiModelProperty(value = "标准差")
    @TableField("STANDARD_DEV")
    private String standardDev;
    /**
     * 变异标准差
     */
    @ApiModelProperty(value = "变异标准差")
    @TableField("VARIATION_STD_DEV")
    private String variationStdDev;
    /**
     * 偏倚
     */
    @ApiModelProperty(value = "偏倚")
    @TableField("BIAS")
    private String bias;
    /**
     * T
     */
    @ApiModelProperty(value = "T")
    @TableField("T")
    private String t;
    /**
     * P值
     */
    @ApiModelProperty(value = "P值")
    @TableField("P_VALUE")
    private String pValue;
    /**
     * CG
     */
    @ApiModelProperty(value = "CG")
    @TableField("CG")
    private String cg;
    /**
     * Cgk
     */
    @ApiModelProperty(value = "Cgk")
    @TableField("CGK")
    private String cgk;
    /**
     * %变异（重复性）
     */
    @ApiModelProperty(value = "%变异（重复性）")
    @TableField("PCT_VARIATION_REP")
    private String pctVariationRep;
    /**
     * %变异（重复性和偏倚）
     */
    @ApiModelProperty(value = "%变异（重复性和偏倚）")
    @TableField("PCT_VARIATION_REP_BIAS")
    private String pctVariationRepBias;

    public Long getType1Id() {
        return type1Id;
    }

    public void setType1Id(Long type1Id) {
        this.type1Id = type1Id;
    }

    /**
     * A Long like the DTO's analysisMsaId, so that value can be set here directly.
     */
    public Long getAnalysisMsaId() {
        return analysisMsaId;
    }

    public void setAnalysisMsaId(Long analysisMsaId) {
        this.analysisMsaId = analysisMsaId;
    }

    /**
     * Returned as text; new BigDecimal(getReferenceValue()) turns it back into a number, but
     * throws NumberFormatException on non-numeric text and NullPointerException on a null column.
     */
    public String getReferenceValue() {
        return referenceValue;
    }

    public void setReferenceValue(String referenceValue) {
        this.referenceValue = referenceValue;
    }

    public String getTolType() {
        return tolType;
    }

    public void setTolType(String tolType) {
        this.tolType = tolType;
    }

    /**
     * tolUpper and tolLower are separate strings, and nothing in this class checks that the upper
     * limit exceeds the lower one.
     */
    public String getTolUpper() {
        return tolUpper;
    }

    public void setTolUpper(String tolUpper) {
        this.tolUpper = tolUpper;
    }

    public String getTolLower() {
        return tolLower;
    }

    public void setTolLower(String tolLower) {
        this.tolLower = tolLower;
    }

    public String getTolerance() {
        return tolerance;
    }

    public void setTolerance(String tolerance) {
        this.tolerance = tolerance;
    }

    public String getTolPercent() {
        return tolPercent;
    }

    public void setTolPercent(String tolPercent) {
        this.tolPercent = tolPercent;
    }

    public String getStudyVariation() {
        return studyVariation;
    }

    public void setStudyVariation(String studyVariation) {
        this.studyVariation = studyVariation;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getBiasVerifyFlag() {
        return biasVerifyFlag;
    }

    public void setBiasVerifyFlag(String biasVerifyFlag) {
        this.biasVerifyFlag = biasVerifyFlag;
    }

    /**
     * One String column; whatever structure it holds is set by the code that writes it, not by
     * this class.
     */
    public String getChartData() {
        return chartData;
    }

    public void setChartData(String chartData) {
        this.chartData = chartData;
    }

    public String getMean() {
        return mean;
    }

    public void setMean(String mean) {
        this.mean = mean;
    }

    public String getStandardDev() {
        return standardDev;
    }

    public void setStandardDev(String standardDev) {
        this.standardDev = standardDev;
    }

    public String getVariationStdDev() {
        return variationStdDev;
    }

    public void setVariationStdDev(String variationStdDev) {
        this.variationStdDev = variationStdDev;
    }

    public String getBias() {
        return bias;
    }

    public void setBias(String bias) {
        this.bias = bias;
    }

    /**
     * The one-letter field t maps to column T, giving the accessors getT and setT.
     */
    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getPValue() {
        return pValue;
    }

    public void setPValue(String pValue) {
        this.pValue = pValue;
    }

    public String getCg() {
        return cg;
    }

    public void setCg(String cg) {
        this.cg = cg;
    }

    /**
     * cgk and cg are stored as two separate text columns, and this class derives neither one from
     * the other.
     */
    public String getCgk() {
        return cgk;
    }

    public void setCgk(String cgk) {
        this.cgk = cgk;
    }

    public String getPctVariationRep() {
        return pctVariationRep;
    }

    public void setPctVariationRep(String pctVariationRep) {
        this.pctVariationRep = pctVariationRep;
    }

    /**
     * Both percent variation fields are text, and this class neither converts nor range-checks
     * them.
     */
    public String getPctVariationRepBias() {
        return pctVariationRepBias;
    }

    /**
     * Like every setter in this entity, it stores the string unchanged, null included.
     */
    public void setPctVariationRepBias(String pctVariationRepBias) {
        this.pctVariationRepBias = pctVariationRepBias;
    }
}
