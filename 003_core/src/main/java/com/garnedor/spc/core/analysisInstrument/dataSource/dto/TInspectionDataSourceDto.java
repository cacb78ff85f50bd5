/*
 * Mutable transfer object describing one data value tied to an analysis instrument. It holds the
 * value's text, the import column it came from, its sort position and type, and the creator and
 * last-editor names. Numeric fields are boxed, so unset numbers stay null rather than zero, and no
 * setter validates its input.
 */
package com.garnedor.spc.core.analysisInstrument.dataSource.dto;

/**
 * 分析工具数据源DTO
 */
public class TInspectionDataSourceDto {
    /**
     * 分析工具ID
     */
    private Long analysisInstrumentId;

    /**
     * 数据值
     */
    private String dataValue;

    /**
     * 数据来源列
     */
    private Integer importColumn;

    /**
     * 数据排序
     */
    private Integer dataSort;

    /**
     * 数据类型
     */
    private String dataType;

    /**
     * 创建人姓名
     */
    private String creatorName;

    /**
     * 最后编辑人姓名
     */
    private String lastEditorName;

    public Long getAnalysisInstrumentId() {
        return analysisInstrumentId;
    }

    public void setAnalysisInstrumentId(Long analysisInstrumentId) {
        this.analysisInstrumentId = analysisInstrumentId;
    }

    /**
     * Returns the raw String as stored, with no numeric parsing, so callers converting it must
     * handle null or non-numeric text.
     */
    public String getDataValue() {
        return dataValue;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    public Integer getImportColumn() {
        return importColumn;
    }

    public void setImportColumn(Integer importColumn) {
        this.importColumn = importColumn;
    }

    /**
     * Boxed Integer, so an unset sort order comes back as null, and unboxing it into an int would
     * throw NullPointerException.
     */
    public Integer getDataSort() {
        return dataSort;
    }

    public void setDataSort(Integer dataSort) {
        this.dataSort = dataSort;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getLastEditorName() {
        return lastEditorName;
    }

    public void setLastEditorName(String lastEditorName) {
        this.lastEditorName = lastEditorName;
    }
}
