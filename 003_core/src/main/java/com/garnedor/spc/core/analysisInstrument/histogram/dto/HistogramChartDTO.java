/*
 * Carries the request for a histogram analysis: which analysis record to update (an empty id means
 * a new one is created), its name, tool type and source type, and the id of the file whose parsed
 * data the import step cached. fileChange tells the service to re-store the data source for an
 * existing record.
 */
package com.garnedor.spc.core.analysisInstrument.histogram.dto;

/**
 * <p>
 * 直方图DTO
 * </p>
 *
 */
public class HistogramChartDTO {

    /**
     * 分析工具id
     */
    private Long analysisInstrumentId;

    /**
     * 分析工具名称
     */
    private String analysisInstrumentName;

    /**
     * 质量工具类型
     */
    private String analysisToolType;

    /**
     * 数据来源  模型导入  文件导入
     */
    private String sourceType;

    /**
     * 文件id
     */
    private Long fileId;

    /**
     * 文件是否变更
     */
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
     * Only Boolean.TRUE makes the analysis re-store the cached data for an existing record; null
     * counts as unchanged.
     */
    public Boolean getFileChange() {
        return fileChange;
    }

    public void setFileChange(Boolean fileChange) {
        this.fileChange = fileChange;
    }
}
