/*
 * Carries the editable parameters of one MSA analysis. It holds a subset of the AnalysisMsa
 * fields: id, name, control project, analysis type, tool name, tolerance and file id. Status,
 * result, source type and the creator/editor names are left out. It is a plain bean with no
 * defaults or validation, so every field may be null.
 */
package com.garnedor.spc.core.analysismsa.analysismsa.dto;

public class AnalysisMsaParamDto {

    /**
     * 分析ID
     */
    private Long analysisMsaId;

    /**
     * 分析名称
     */
    private String analysisMsaName;

    /**
     * 分析项目ID
     */
    private String controlProjectId;

    /**
     * 分析方法：msa编码
     */
    private String analysisType;

    /**
     * 测量工具名称
     */
    private String measuringToolName;

    /**
     * 公差
     */
    private String measuringToolT;

    /**
     * 文件id
     */
    private Long fileId;

    /**
     * The id is a Long, matching AnalysisMsa.analysisMsaId, while controlProjectId is a String.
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

    /**
     * The type is kept as a string code, not an enum, so no value is checked here.
     */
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
     * The tolerance is stored as text, so any numeric format or range check has to happen where it
     * is read.
     */
    public String getMeasuringToolT() {
        return measuringToolT;
    }

    public void setMeasuringToolT(String measuringToolT) {
        this.measuringToolT = measuringToolT;
    }

    /**
     * The file is referenced only by its Long id, and nothing here checks that the file exists.
     */
    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }
}
