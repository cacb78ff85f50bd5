/*
 * Holds the JSON body of the analysis endpoint. Spring's @RequestBody binding fills it through the
 * setters. It names the control type and project and the analysis tool type. It also carries the
 * data source: an imported file ID, or pool data IDs together with a source type. The remaining
 * fields are the continuous variable, the list of categorical variables, and the existing analysis
 * instrument's name, ID and data-source-change value. It has no logic, so any check on missing or
 * combined fields is left to the service.
 */
package com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.dto;

import java.util.List;

/**
 * 比对箱线图数据 DTO
 */
public class InstrumentBoxplotDto {

    /**
     * 控制类型ID
     */
    private String controlTypeId;

    /**
     * 控制项目ID
     */
    private String controlProjectId;

    /**
     * 分析工具类型
     */
    private String analysisToolType;

    /**
     * 导入的数据资料的文件ID
     */
    private Long fileId;

    /**
     * 数据源类型
     */
    private String sourceType;

    /**
     * 分析工具实例名称
     */
    private String analysisInstrumentName;

    /**
     * 连续变量
     */
    private String continuousVariable;

    /**
     * 分类变量（多个）
     */
    private List<String> categoricalVariableList;

    /**
     * 数据池数据ID列表
     */
    private List<Long> poolDataIdList;

    /**
     * 分析工具ID
     */
    private String analysisInstrumentId;

    /**
     * 数据源是否改变
     */
    private String changeAnalysisDataSource;

    /**
     * Each getter returns the field as held, so unset fields come back null.
     */
    public String getControlTypeId() {
        return controlTypeId;
    }

    public void setControlTypeId(String controlTypeId) {
        this.controlTypeId = controlTypeId;
    }

    public String getControlProjectId() {
        return controlProjectId;
    }

    public void setControlProjectId(String controlProjectId) {
        this.controlProjectId = controlProjectId;
    }

    public String getAnalysisToolType() {
        return analysisToolType;
    }

    public void setAnalysisToolType(String analysisToolType) {
        this.analysisToolType = analysisToolType;
    }

    /**
     * Long wrapper rather than long, so a request without a file ID yields null instead of zero.
     */
    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getAnalysisInstrumentName() {
        return analysisInstrumentName;
    }

    public void setAnalysisInstrumentName(String analysisInstrumentName) {
        this.analysisInstrumentName = analysisInstrumentName;
    }

    /**
     * Only one continuous variable is carried, while categorical variables come as a list.
     */
    public String getContinuousVariable() {
        return continuousVariable;
    }

    public void setContinuousVariable(String continuousVariable) {
        this.continuousVariable = continuousVariable;
    }

    /**
     * Returns the held list itself, not a copy, so changes made by a caller show up in this DTO.
     */
    public List<String> getCategoricalVariableList() {
        return categoricalVariableList;
    }

    public void setCategoricalVariableList(List<String> categoricalVariableList) {
        this.categoricalVariableList = categoricalVariableList;
    }

    /**
     * Typed as String here but as Long in InstrumentBoxplot, so moving it between the two needs a
     * conversion.
     */
    public String getAnalysisInstrumentId() {
        return analysisInstrumentId;
    }

    public void setAnalysisInstrumentId(String analysisInstrumentId) {
        this.analysisInstrumentId = analysisInstrumentId;
    }

    public String getChangeAnalysisDataSource() {
        return changeAnalysisDataSource;
    }

    /**
     * A String rather than a Boolean, so what counts as "changed" is decided by whoever reads it.
     */
    public void setChangeAnalysisDataSource(String changeAnalysisDataSource) {
        this.changeAnalysisDataSource = changeAnalysisDataSource;
    }

    /**
     * Returns the same list object that was set, or null if the request had none.
     */
    public List<Long> getPoolDataIdList() {
        return poolDataIdList;
    }

    public void setPoolDataIdList(List<Long> poolDataIdList) {
        this.poolDataIdList = poolDataIdList;
    }
}
