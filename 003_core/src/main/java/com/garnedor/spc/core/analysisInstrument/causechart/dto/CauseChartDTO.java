/*
 * Plain mutable holder for the input to CauseChartService.causeChartAnalysis: which analysis
 * instrument it concerns, that instrument's name and tool type, a source type and a file id. It
 * has no logic or validation, and every field stays null until its setter is called.
 */
package com.garnedor.spc.core.analysisInstrument.causechart.dto;

public class CauseChartDTO {
    private Long analysisInstrumentId;
    private String analysisInstrumentName;
    private String analysisToolType;
    private String sourceType;
    /**
     * Nullable file id; no check here ties it to any stored file.
     */
    private Long fileId;
    //是否有改变
    private Boolean fileChange;

    public Long getAnalysisInstrumentId() {
        return analysisInstrumentId;
    }

    public void setAnalysisInstrumentId(Long analysisInstrumentId) {
        this.analysisInstrumentId = analysisInstrumentId;
    }

    public String getAnalysisInstrumentName() {
        return analysisInstrumentName;
    }

    public void setAnalysisInstrumentName(String analysisInstrumentName) {
        this.analysisInstrumentName = analysisInstrumentName;
    }

    public String getAnalysisToolType() {
        return analysisToolType;
    }

    public void setAnalysisToolType(String analysisToolType) {
        this.analysisToolType = analysisToolType;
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
     * Boxed Boolean, so null is a third state besides true and false, and unboxing a null result
     * into a boolean throws NullPointerException.
     */
    public Boolean getFileChange() {
        return fileChange;
    }

    public void setFileChange(Boolean fileChange) {
        this.fileChange = fileChange;
    }
}
