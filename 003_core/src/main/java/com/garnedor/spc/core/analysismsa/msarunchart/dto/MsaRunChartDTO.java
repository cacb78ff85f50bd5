/*
 * Carries the request body for a gauge run chart analysis. It holds the analysis tool's id and
 * name, the gauge type, name and number, and a source type. It also has a selected file id,
 * manually entered data as one string, and a historical mean. The class does no validation, so
 * every field may arrive null and the service must decide which data field applies.
 */
package com.garnedor.spc.core.analysismsa.msarunchart.dto;

import java.math.BigDecimal;

/**
 * MSA运行图实体
 */
public class MsaRunChartDTO {

    /**
     * id
     */
    private Long analysisMsaId;
    /**
     * 分析工具名称
     */
    private String analysisMsaName;
    /**
     * Project id kept as a String, unlike the Long ids beside it.
     */
    private String controlProjectId;
    /**
     * 量具类型
     */
    private String analysisType;
    /**
     * 量具或设备名称
     */
    private String measuringToolName;
    /**
     * 量具或设备编号
     */
    private String measuringToolT;
    /**
     * 变更分析数据来源
     */
    private String sourceType;
    /**
     * 所选文件对象的id
     */
    private Long fileId;
    /**
     * 变更分析--数据来源--手动填写-数据
     */
    private String changeAnalysisDataSource;
    /**
     * 历史均值
     */
    private BigDecimal historicalMean;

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

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    /**
     * Raw text exactly as submitted; any splitting or parsing into numbers happens outside this
     * class.
     */
    public String getChangeAnalysisDataSource() {
        return changeAnalysisDataSource;
    }

    public void setChangeAnalysisDataSource(String changeAnalysisDataSource) {
        this.changeAnalysisDataSource = changeAnalysisDataSource;
    }

    /**
     * Kept as BigDecimal for exact decimal values, while the MsaRunChart entity's HISTORICAL_MEAN
     * field is a String.
     */
    public BigDecimal getHistoricalMean() {
        return historicalMean;
    }

    public void setHistoricalMean(BigDecimal historicalMean) {
        this.historicalMean = historicalMean;
    }
}
