/*
 * Mutable request body for the scatter chart analysis endpoint, filled by JSON binding through its
 * setters. It carries the analysis instrument's id, name and tool type, where the data comes from
 * (a source type, a file id and a fileChange flag) and the regression type. Every field is a
 * wrapper or a String, so any of them may be null when the client omits it.
 */
package com.garnedor.spc.core.analysisInstrument.scatterchart.dto;

public class ScatterChartDTO {

    private Long analysisInstrumentId;

    private String analysisInstrumentName;

    private String analysisToolType;

    private String sourceType;

    private Long fileId;

    /**
     * A Boolean wrapper, so it has three states (true, false and null); code that unboxes it must
     * handle null first.
     */
    private Boolean fileChange;

    private String regressionType;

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

    public Boolean getFileChange() {
        return fileChange;
    }

    public void setFileChange(Boolean fileChange) {
        this.fileChange = fileChange;
    }

    public String getRegressionType() {
        return regressionType;
    }

    public void setRegressionType(String regressionType) {
        this.regressionType = regressionType;
    }
}
