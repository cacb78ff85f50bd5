/*
 * Serves as the JSON body of the analysis request, naming the analysis instrument, its source and
 * uploaded file, which kind of Pareto chart to build, and whether the file has changed. All fields
 * are boxed types with no defaults, so any field missing from the request stays null.
 */
package com.garnedor.spc.core.analysisInstrument.paretochart.dto;

/**
 * @desc 帕累托图DTO
 */

public class ParetoChartDTO {

    /**
     * 分析工具
     */
    private Long analysisInstrumentId;

    /**
     * 分析工具名称
     */
    private String analysisInstrumentName;

    /**
     * 分析工具类型
     */
    private String analysisToolType;

    /**
     * 数据来源
     */
    private String sourceType;

    /**
     * 文件id
     */
    private Long fileId;

    /**
     * 分析类型，0返回全部、1返回不合格品、2返回缺陷品、3返回不良品缺陷
     */
    private String paretoType;
    /**
     * 文件是否对应改变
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

    public String getParetoType() {
        return paretoType;
    }

    /**
     * The type is kept as a String such as "0" or "3", not a number, so any comparison must use
     * the same text the controller documents.
     */
    public void setParetoType(String paretoType) {
        this.paretoType = paretoType;
    }

    public Boolean getFileChange() {
        return fileChange;
    }

    /**
     * fileChange can be null when the request omits it, and the service's analysisParetoChart
     * takes a primitive boolean, so passing this value straight in would throw
     * NullPointerException on unboxing.
     */
    public void setFileChange(Boolean fileChange) {
        this.fileChange = fileChange;
    }
}
