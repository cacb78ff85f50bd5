/*
 * Carries the parameters of one type 1 gauge study, bound from the JSON body of the analysis
 * endpoint and handed to MsaType1Service. The reference, tolerance, study variation and resolution
 * values are BigDecimal here but String in MsaType1, so copying them across needs an explicit
 * conversion. analysisMsaId, tolType and biasVerifyFlag have the same type on both sides, while
 * the name, control project, analysis type, tool, source and file fields have no matching field in
 * MsaType1.
 */
package com.garnedor.spc.core.analysismsa.msatype1.dto;

import java.math.BigDecimal;

/**
 * 类型1量具研究分析传的参数
 */
public class MsaType1DTO {
    /** 主键 **/
    private Long analysisMsaId;
    /** 分析名字 **/
    private String analysisMsaName;
    /** 控制项id **/
    private String controlProjectId;
    /** 分析类型 **/
    private String analysisType;
    /** 量具名称 **/
    private String measuringToolName;
    /** 量具T **/
    private String measuringToolT;
    /** 数据来源 **/
    private String sourceType;
    /** 文件id **/
    private Long fileId;
    /** 更改分析数据来源 **/
    private String changeAnalysisDataSource;
    /** 参考值 **/
    private BigDecimal referenceValue;
    /** 公差类型 **/
    private String tolType;
    /** 公差上限 **/
    private BigDecimal tolUpper;
    /** 公差下限 **/
    private BigDecimal tolLower;
    /** 公差 **/
    private BigDecimal tolerance;
    /** 公差百分比 **/
    private BigDecimal tolPercent;
    /** 研究变异 **/
    private BigDecimal studyVariation;
    /** 分辨力 **/
    private BigDecimal resolution;
    /** 进行偏倚检验 **/
    private String biasVerifyFlag;

    /**
     * Same Long type as MsaType1.analysisMsaId, so it copies across with no conversion.
     */
    public Long getAnalysisMsaId() {
        return analysisMsaId;
    }

    public void setAnalysisMsaId(Long analysisMsaId) {
        this.analysisMsaId = analysisMsaId;
    }

    public String getAnalysisMsaName() {
        return analysisMsaName;
    }

    public void setAnalysisMsaName(String analysisMsaName) {
        this.analysisMsaName = analysisMsaName;
    }

    public String getControlProjectId() {
        return controlProjectId;
    }

    public void setControlProjectId(String controlProjectId) {
        this.controlProjectId = controlProjectId;
    }

    public String getAnalysisType() {
        return analysisType;
    }

    public void setAnalysisType(String analysisType) {
        this.analysisType = analysisType;
    }

    /**
     * measuringToolName and measuringToolT have no matching field in MsaType1, so that entity does
     * not hold them.
     */
    public String getMeasuringToolName() {
        return measuringToolName;
    }

    public void setMeasuringToolName(String measuringToolName) {
        this.measuringToolName = measuringToolName;
    }

    public String getMeasuringToolT() {
        return measuringToolT;
    }

    public void setMeasuringToolT(String measuringToolT) {
        this.measuringToolT = measuringToolT;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * fileId is a Long while controlProjectId is a String, so the two kinds of id are not
     * interchangeable in code.
     */
    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getChangeAnalysisDataSource() {
        return changeAnalysisDataSource;
    }

    public void setChangeAnalysisDataSource(String changeAnalysisDataSource) {
        this.changeAnalysisDataSource = changeAnalysisDataSource;
    }

    /**
     * BigDecimal keeps the digits as given: 10.050 has scale 3, and its toString gives 10.050, not
     * 10.05.
     */
    public BigDecimal getReferenceValue() {
        return referenceValue;
    }

    public void setReferenceValue(BigDecimal referenceValue) {
        this.referenceValue = referenceValue;
    }

    public String getTolType() {
        return tolType;
    }

    public void setTolType(String tolType) {
        this.tolType = tolType;
    }

    /**
     * When this is turned into the String in MsaType1, toString can switch to exponent form: new
     * BigDecimal("0.0000001") prints as 1E-7, while toPlainString gives 0.0000001.
     */
    public BigDecimal getTolUpper() {
        return tolUpper;
    }

    public void setTolUpper(BigDecimal tolUpper) {
        this.tolUpper = tolUpper;
    }

    public BigDecimal getTolLower() {
        return tolLower;
    }

    public void setTolLower(BigDecimal tolLower) {
        this.tolLower = tolLower;
    }

    public BigDecimal getTolerance() {
        return tolerance;
    }

    public void setTolerance(BigDecimal tolerance) {
        this.tolerance = tolerance;
    }

    public BigDecimal getTolPercent() {
        return tolPercent;
    }

    public void setTolPercent(BigDecimal tolPercent) {
        this.tolPercent = tolPercent;
    }

    /**
     * studyVariation, like the other BigDecimal fields, may be null when the JSON omits it, and
     * nothing in this class supplies a default.
     */
    public BigDecimal getStudyVariation() {
        return studyVariation;
    }

    public void setStudyVariation(BigDecimal studyVariation) {
        this.studyVariation = studyVariation;
    }

    public BigDecimal getResolution() {
        return resolution;
    }

    public void setResolution(BigDecimal resolution) {
        this.resolution = resolution;
    }

    /**
     * A String, not a boolean, with the same type as MsaType1.biasVerifyFlag; this class accepts
     * any value.
     */
    public String getBiasVerifyFlag() {
        return biasVerifyFlag;
    }

    /**
     * Like every setter here, it stores the value as given, with no check.
     */
    public void setBiasVerifyFlag(String biasVerifyFlag) {
        this.biasVerifyFlag = biasVerifyFlag;
    }
}
