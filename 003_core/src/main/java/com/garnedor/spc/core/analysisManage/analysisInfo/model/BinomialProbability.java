/*
 * Table record of a binomial-probability check for one analysis. It holds a standard deviation,
 * the binomial standard deviation, a variation ratio, ideal and actual point counts and a
 * confidence limit. All of these are stored as Strings. The class extends no base entity, so its
 * creator id, creator name and creation time are plain columns that callers must set themselves.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

/**
 * The class is mapped to SPC_BINOMIAL_PROBABILITY. Rows link to an analysis only through the Long
 * analysisId.
 */
@TableName("SPC_BINOMIAL_PROBABILITY")
public class BinomialProbability{
    /**
     * The primary key is declared without an IdType, so key generation follows the global
     * MyBatis-Plus id strategy.
     */
    @TableId("BINOMIAL_ID")
    private Long binomialId;

    /**
     *分析ID
     */
    @TableField("ANALYSIS_ID")
    private Long analysisId;

    /**
     *标准差
     */
    @TableField("STD_DEV")
    private String stdDev;

    /**
     * 二项概率标准差
     */
    @TableField("BINOMIAL_STD_DEV")
    private String binomialStdDev;

    /**
     *变差率
     */
    @TableField("VARIATION_RATIO")
    private String variationRatio;

    /**
     * 理想点数
     */
    @TableField("IDEAL_POINT")
    private String idealPoint;

    /**
     * 实际点数
     */
    @TableField("REALITY_POINT")
    private String realityPoint;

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

    /**
     * 置信限
     */
    @TableField("CONFIDENCE_LIMIT")
    private String  confidenceLimit;


    public Long getBinomialId() {
        return binomialId;
    }

    public void setBinomialId(Long binomialId) {
        this.binomialId = binomialId;
    }

    public Long getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(Long analysisId) {
        this.analysisId = analysisId;
    }

    /**
     * Both deviations and the variation ratio are stored as text. Any arithmetic requires parsing
     * them first, and null means the value was never set.
     */
    public String getStdDev() {
        return stdDev;
    }

    public void setStdDev(String stdDev) {
        this.stdDev = stdDev;
    }

    public String getBinomialStdDev() {
        return binomialStdDev;
    }

    public void setBinomialStdDev(String binomialStdDev) {
        this.binomialStdDev = binomialStdDev;
    }

    public String getVariationRatio() {
        return variationRatio;
    }

    public void setVariationRatio(String variationRatio) {
        this.variationRatio = variationRatio;
    }

    /**
     * The ideal and actual point counts are Strings, not integers. Comparing them numerically
     * requires conversion first.
     */
    public String getIdealPoint() {
        return idealPoint;
    }

    public void setIdealPoint(String idealPoint) {
        this.idealPoint = idealPoint;
    }

    public String getRealityPoint() {
        return realityPoint;
    }

    public void setRealityPoint(String realityPoint) {
        this.realityPoint = realityPoint;
    }

    /**
     * The creator id and name are written separately, so they can disagree if only one is set.
     */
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
     * The creation time is not filled automatically by anything in this class. It stays null
     * unless set before insert.
     */
    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    /**
     * The confidence limit is stored as a String, like the other statistics.
     */
    public String getConfidenceLimit() {
        return confidenceLimit;
    }

    public void setConfidenceLimit(String confidenceLimit) {
        this.confidenceLimit = confidenceLimit;
    }


}
