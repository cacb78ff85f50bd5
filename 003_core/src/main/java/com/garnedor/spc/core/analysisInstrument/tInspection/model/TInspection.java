/*
 * Maps one row of table SPC_T_INSPECTION, which holds both the inputs of a t-test (hypothesis
 * type, hypothesized mean or mean difference, alternative hypothesis, homoscedasticity choice,
 * confidence level) and its outputs (P, T, degrees of freedom, mean difference, standard
 * deviation, confidence interval of the difference). Every statistic is a String, so values arrive
 * already formatted and must be parsed before any arithmetic. Each row is tied to an
 * analysis-instrument item through ANALYSIS_INSTRUMENT_ID, and the primary key is generated by
 * MyBatis-Plus on insert. Together with a list of MeanItem rows, it forms the
 * AnalysisTInspectionResultVO returned for one analysis.
 */
package com.garnedor.spc.core.analysisInstrument.tInspection.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import org.apache.ibatis.type.Alias;

/**
 * t检验参数结果对象
 */
@Alias(value = "spc.setting.controlProjectManage.SpcTInspection")
@TableName("SPC_T_INSPECTION")
public class TInspection {

    private static final long serialVersionUID = 1L;

    /**
     * T检验参数ID
     */
    @TableId(value = "T_INSPECTION_ID", type = IdType.ASSIGN_ID)
    private Long tInspectionId;

    /**
     * 分析工具项ID
     */
    @TableField(value = "ANALYSIS_INSTRUMENT_ID")
    private Long analysisInstrumentId;

    /**
     * 假设检验
     */
    @TableField(value = "HYPOTHESIS_TESTING")
    private String hypothesisTesting;

    /**
     * 假设均值
     */
    @TableField(value = "HYPOTHESIS_MEAN")
    private String hypothesisMean;

    /**
     * 假设均值差 H0
     */
    @TableField(value = "HYPOTHESIS_DIFF")
    private String hypothesisDiff;

    /**
     * 备选假设
     */
    @TableField(value = "ALTERNATIVE_HYPOTHESIS")
    private String alternativeHypothesis;

    /**
     * 方差齐性
     */
    @TableField(value = "HOMOSCEDASTICITY")
    private String homoscedasticity;

    /**
     * 置信水平
     */
    @TableField(value = "CONFIDENCE_LEVEL")
    private String confidenceLevel;

    /**
     * P值
     */
    @TableField(value = "P_VALUE")
    private String pValue;

    /**
     * T值
     */
    @TableField(value = "T_VALUE")
    private String tValue;

    /**
     * 自由度
     */
    @TableField(value = "DF_VALUE")
    private String dfValue;

    /**
     * 均值差值
     */
    @TableField(value = "DIFFERENCE")
    private String difference;

    /**
     * 标准偏差
     */
    @TableField(value = "PSTDEV")
    private String pstdev;

    /**
     * 均值差置信区间
     */
    @TableField(value = "DIFF_CONFIDENCE_LEVEL")
    private String diffConfidenceLevel;

    /**
     * 创建人
     */
    @TableField(value = "CREATOR")
    private Long creator;

    /**
     * 创建人姓名
     */
    @TableField(value = "CREATOR_NAME")
    private String creatorName;

    /**
     * 创建时间
     */
    @TableField(value = "CREATE_TIME")
    private LocalDateTime createTime;


    /**
     * Stays null until insert, when the ASSIGN_ID strategy fills it. The lowercase t after get
     * makes the bean property tInspectionId, matching the field.
     */
    public Long gettInspectionId() {
        return tInspectionId;
    }

    public void settInspectionId(Long tInspectionId) {
        this.tInspectionId = tInspectionId;
    }

    /**
     * The same kind of key that TInspectionService.analysisTInspectionResult takes, so a result is
     * looked up by this column rather than by the row's own id.
     */
    public Long getAnalysisInstrumentId() {
        return analysisInstrumentId;
    }

    public void setAnalysisInstrumentId(Long analysisInstrumentId) {
        this.analysisInstrumentId = analysisInstrumentId;
    }

    public String getHypothesisTesting() {
        return hypothesisTesting;
    }

    public void setHypothesisTesting(String hypothesisTesting) {
        this.hypothesisTesting = hypothesisTesting;
    }

    /**
     * The hypothesized mean is kept apart from the hypothesized mean difference in hypothesisDiff,
     * whose accessors sit at the end of the class, so each kind of test can fill its own column
     * and leave the other empty.
     */
    public String getHypothesisMean() {
        return hypothesisMean;
    }

    public void setHypothesisMean(String hypothesisMean) {
        this.hypothesisMean = hypothesisMean;
    }

    public String getAlternativeHypothesis() {
        return alternativeHypothesis;
    }

    public void setAlternativeHypothesis(String alternativeHypothesis) {
        this.alternativeHypothesis = alternativeHypothesis;
    }

    /**
     * Stored as text like the other inputs, so its accepted values are whatever the caller writes,
     * with no enum or check here.
     */
    public String getHomoscedasticity() {
        return homoscedasticity;
    }

    public void setHomoscedasticity(String homoscedasticity) {
        this.homoscedasticity = homoscedasticity;
    }

    /**
     * The confidence level is stored as text next to the intervals computed for it, so a stored
     * interval can be read against the level used.
     */
    public String getConfidenceLevel() {
        return confidenceLevel;
    }

    public void setConfidenceLevel(String confidenceLevel) {
        this.confidenceLevel = confidenceLevel;
    }

    public String getPValue() {
        return pValue;
    }

    public void setPValue(String pValue) {
        this.pValue = pValue;
    }

    public String getTValue() {
        return tValue;
    }

    public void setTValue(String tValue) {
        this.tValue = tValue;
    }

    public String getDfValue() {
        return dfValue;
    }

    public void setDfValue(String dfValue) {
        this.dfValue = dfValue;
    }

    /**
     * The mean difference and its interval in diffConfidenceLevel are kept next to each other, so
     * a displayed interval can be matched to the difference it surrounds.
     */
    public String getDifference() {
        return difference;
    }

    public void setDifference(String difference) {
        this.difference = difference;
    }

    public String getPstdev() {
        return pstdev;
    }

    public void setPstdev(String pstdev) {
        this.pstdev = pstdev;
    }

    public String getDiffConfidenceLevel() {
        return diffConfidenceLevel;
    }

    public void setDiffConfidenceLevel(String diffConfidenceLevel) {
        this.diffConfidenceLevel = diffConfidenceLevel;
    }

    /**
     * None of the audit columns declares a fill strategy, so MyBatis-Plus auto-fill leaves them
     * alone and the caller must set creator, creatorName and createTime before saving.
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
     * LocalDateTime carries no zone or offset, so the stored time is read in whatever zone the
     * writer used.
     */
    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    /**
     * Declared last, yet it maps HYPOTHESIS_DIFF like any other column, since MyBatis-Plus binds
     * by annotation and not by order.
     */
    public String getHypothesisDiff() {
        return hypothesisDiff;
    }

    public void setHypothesisDiff(String hypothesisDiff) {
        this.hypothesisDiff = hypothesisDiff;
    }

}
