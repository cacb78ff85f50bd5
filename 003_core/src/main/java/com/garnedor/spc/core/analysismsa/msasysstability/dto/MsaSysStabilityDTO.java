/*
 * Carries the request body for a stability analysis run; the controller binds it from JSON and
 * passes it whole to the service. Every field is a nullable wrapper or String with a plain
 * accessor pair, so nothing here checks or defaults a value, and the service has to handle missing
 * entries.
 */
package com.garnedor.spc.core.analysismsa.msasysstability.dto;

/**
 * 稳定性分析入参类
 *
 */
public class MsaSysStabilityDTO {
    /**
     * MSA工具ID
     */
    private Long analysisMsaId;

    /**
     * 分析名称
     */
    private String analysisMsaName;

    /**
     * 控制计划项目表ID
     */
    private String controlProjectId;

    /**
     * 分析类型
     */
    private String analysisType;

    /**
     * 量具名称
     */
    private String measuringToolName;

    /**
     * 授权T值
     */
    private String measuringToolT;

    /**
     * 数据源类型
     */
    private String sourceType;

    /**
     * 文件ID
     */
    private Long fileId;

    /**
     * 选择的特性分析数据源
     */
    private String changeAnalysisDataSource;

    /**
     * A boxed Long, so an omitted id stays null instead of becoming zero.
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

    /**
     * Unlike the MSA id, the control project id is a String, not a number.
     */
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

    /**
     * The T value is kept as text, so any numeric parsing happens outside this class.
     */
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

    public String getChangeAnalysisDataSource() {
        return changeAnalysisDataSource;
    }

    public void setChangeAnalysisDataSource(String changeAnalysisDataSource) {
        this.changeAnalysisDataSource = changeAnalysisDataSource;
    }

    /**
     * Boxed like the MSA id, so a request without a file reference leaves it null.
     */
    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }
}
