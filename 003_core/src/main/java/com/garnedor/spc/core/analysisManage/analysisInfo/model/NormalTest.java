/*
 * Maps one row of SPC_NORMAL_TEST, the normality test result of an analysis linked by analysisId.
 * It keeps the mean, standard deviation, count, AD statistic and P value as strings, the real
 * points and the fitted line as JSON strings, and its own creator fields. Unlike Boxplot it uses
 * no Lombok: its accessors are written out, and equals and hashCode come from Object, so two
 * instances are equal only when they are the same object.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

/**
 * 正态性检验结果，按 analysisId 关联分析。与 ControlData 一样不继承基础实体，审计字段在此声明；
 * nValue 与 pValue 的访问方法沿用调用方的 getnValue / setpValue 写法。
 */
@TableName("SPC_NORMAL_TEST")
public class NormalTest {

    /**
     * TableId sets no IdType, so how normalTestId is filled follows the global MyBatis-Plus
     * setting.
     */
    @TableId("NORMAL_TEST_ID")
    private Long normalTestId;

    /**
     * 分析ID
     */
    @TableField("ANALYSIS_ID")
    private Long analysisId;

    /**
     * 均值
     */
    @TableField("AVG_VALUE")
    private String avgValue;

    /**
     * 标准差
     */
    @TableField("SIGMA_VALUE")
    private String sigmaValue;

    /**
     * 数据个数
     */
    @TableField("N_VALUE")
    private String nValue;

    /**
     * AD统计量
     */
    @TableField("AD_VALUE")
    private String adValue;

    /**
     * P值
     */
    @TableField("P_VALUE")
    private String pValue;

    /**
     * 实际点（JSON）
     */
    @TableField("REALITY_POINT")
    private String realityPoint;

    /**
     * 理想拟合直线（JSON）
     */
    @TableField("IDEAL_FITTING")
    private String idealFitting;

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

    public Long getNormalTestId() {
        return normalTestId;
    }

    public void setNormalTestId(Long normalTestId) {
        this.normalTestId = normalTestId;
    }

    public Long getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(Long analysisId) {
        this.analysisId = analysisId;
    }

    public String getAvgValue() {
        return avgValue;
    }

    public void setAvgValue(String avgValue) {
        this.avgValue = avgValue;
    }

    public String getSigmaValue() {
        return sigmaValue;
    }

    public void setSigmaValue(String sigmaValue) {
        this.sigmaValue = sigmaValue;
    }

    /**
     * With the lowercase n after get, bean introspection reads the property as nValue, matching
     * the field; Lombok would have generated getNValue instead.
     */
    public String getnValue() {
        return nValue;
    }

    public void setnValue(String nValue) {
        this.nValue = nValue;
    }

    public String getAdValue() {
        return adValue;
    }

    public void setAdValue(String adValue) {
        this.adValue = adValue;
    }

    /**
     * Uses the same lowercase naming as getnValue, so the property reads as pValue.
     */
    public String getpValue() {
        return pValue;
    }

    public void setpValue(String pValue) {
        this.pValue = pValue;
    }

    public String getRealityPoint() {
        return realityPoint;
    }

    public void setRealityPoint(String realityPoint) {
        this.realityPoint = realityPoint;
    }

    public String getIdealFitting() {
        return idealFitting;
    }

    public void setIdealFitting(String idealFitting) {
        this.idealFitting = idealFitting;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    /**
     * Nothing in this class fills createTime; the caller has to set it before the row is written.
     */
    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }
}
