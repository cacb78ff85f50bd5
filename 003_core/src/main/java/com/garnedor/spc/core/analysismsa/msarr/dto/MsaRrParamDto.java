/*
 * Carries the request settings for a g&r analysis on top of the fields inherited from
 * AnalysisMsaParamDto, as a plain mutable bean with one getter and setter per field. Limits,
 * alpha, confidence level and historical standard deviation are all held as strings. Any caller
 * doing arithmetic on them must parse the text and decide how to handle null or non-numeric input.
 * Only decimalNum is numeric, and msaDataSource carries a whole MsaDataSource object rather than
 * an id. Every field is null until its setter runs.
 */
package com.garnedor.spc.core.analysismsa.msarr.dto;

import com.garnedor.spc.core.analysismsa.analysismsa.dto.AnalysisMsaParamDto;
import com.garnedor.spc.core.analysismsa.datasource.model.MsaDataSource;

/**
 * <p>
 * g&r法dto
 * </p>
 */

public class MsaRrParamDto extends AnalysisMsaParamDto{

    /**
     * 主表PK
     */
    private Long rrId;

    /**
     * 分析方法
     */
    private String analysisMethod;

    /**
     * 研究变异
     */
    private String sv;

    /**
     * 选定的Alpha
     */
    private String alpha;

    /**
     * 历史标准差
     */
    private String historicalSd;

    /**
     * 是否使用历史标准差估计过程变异
     */
    private String isUseHistoricalSd;

    /**
     * 规格上限
     */
    private String usl;

    /**
     * 规格下限
     */
    private String lsl;

    /**
     * 规格上线-规格下限
     */
    private String t;

    /**
     * 过程公差方式
     */
    private String tType;

    /**
     * 是否包含置信区间
     */
    private String isConfidenceInterval;

    /**
     * 置信水平
     */
    private String confidenceLevel;

    /**
     * 置信区间类型
     */
    private String confidenceIntervalType;

    /**
     * 小数位数
     */
    private Integer decimalNum;

    /**
     * 更改分析数据源
     */
    private String changeAnalysisDataSource;

    /**
     * MSA数据源对象
     */
    private MsaDataSource msaDataSource;

    /**
     * 模板类型(1.交叉，2.嵌套)
     */
    private String templateType;

    /**
     * The same field name is the primary key of MsaRr, so a non-null value here can be matched
     * against that entity; on a fresh request it is null.
     */
    public Long getRrId() {
        return rrId;
    }

    public void setRrId(Long rrId) {
        this.rrId = rrId;
    }

    public String getAnalysisMethod() {
        return analysisMethod;
    }

    public void setAnalysisMethod(String analysisMethod) {
        this.analysisMethod = analysisMethod;
    }

    /**
     * Returned exactly as set; no check is made that the text is a valid choice.
     */
    public String getSv() {
        return sv;
    }

    public void setSv(String sv) {
        this.sv = sv;
    }

    /**
     * Stored as text, so a value such as "0.25" must be parsed before use; nothing here rejects
     * non-numeric input.
     */
    public String getAlpha() {
        return alpha;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public String getHistoricalSd() {
        return historicalSd;
    }

    public void setHistoricalSd(String historicalSd) {
        this.historicalSd = historicalSd;
    }

    /**
     * A string flag rather than a boolean, so tests against it must compare text and treat null as
     * a separate case.
     */
    public String getIsUseHistoricalSd() {
        return isUseHistoricalSd;
    }

    public void setIsUseHistoricalSd(String isUseHistoricalSd) {
        this.isUseHistoricalSd = isUseHistoricalSd;
    }

    /**
     * usl, lsl and t are independent fields: setting the two limits does not update t, and setting
     * t does not change the limits.
     */
    public String getUsl() {
        return usl;
    }

    public void setUsl(String usl) {
        this.usl = usl;
    }

    public String getLsl() {
        return lsl;
    }

    public void setLsl(String lsl) {
        this.lsl = lsl;
    }

    /**
     * Not derived here; for usl "10.5" and lsl "9.5" a caller would have to set "1.0" itself.
     */
    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    /**
     * Named gettType/settType so that the part after get/set, tType, matches the field name
     * exactly.
     */
    public String gettType() {
        return tType;
    }

    public void settType(String tType) {
        this.tType = tType;
    }

    /**
     * Also a string flag; whether confidence intervals are wanted depends on how callers read this
     * text.
     */
    public String getIsConfidenceInterval() {
        return isConfidenceInterval;
    }

    public void setIsConfidenceInterval(String isConfidenceInterval) {
        this.isConfidenceInterval = isConfidenceInterval;
    }

    public String getConfidenceLevel() {
        return confidenceLevel;
    }

    public void setConfidenceLevel(String confidenceLevel) {
        this.confidenceLevel = confidenceLevel;
    }

    public String getConfidenceIntervalType() {
        return confidenceIntervalType;
    }

    public void setConfidenceIntervalType(String confidenceIntervalType) {
        this.confidenceIntervalType = confidenceIntervalType;
    }

    /**
     * An Integer that may be null; unboxing it into an int without a check throws
     * NullPointerException.
     */
    public Integer getDecimalNum() {
        return decimalNum;
    }

    public void setDecimalNum(Integer decimalNum) {
        this.decimalNum = decimalNum;
    }

    public String getChangeAnalysisDataSource() {
        return changeAnalysisDataSource;
    }

    public void setChangeAnalysisDataSource(String changeAnalysisDataSource) {
        this.changeAnalysisDataSource = changeAnalysisDataSource;
    }

    /**
     * Returns the stored reference, so changes made through the returned object are visible
     * through this DTO as well.
     */
    public MsaDataSource getMsaDataSource() {
        return msaDataSource;
    }

    public void setMsaDataSource(MsaDataSource msaDataSource) {
        this.msaDataSource = msaDataSource;
    }

    /**
     * Held as text, so the crossed/nested choice must be compared against "1" or "2" as strings,
     * not as numbers.
     */
    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }
}
