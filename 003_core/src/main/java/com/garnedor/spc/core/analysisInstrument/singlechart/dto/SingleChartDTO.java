/*
 * Carries the request body for the single-value chart endpoints as a plain mutable bean, used both
 * to start an analysis and to set reference lines. Every field is a nullable reference type with
 * no default and no validation, so a property missing from the request stays null. Several values
 * arrive in richer types than the SPC_SINGLE_CHART entity keeps. Reference lines come as a list of
 * integers, categorical variables as a list and the confidence level as a BigDecimal, while the
 * entity holds each of them as a single String.
 */
package com.garnedor.spc.core.analysisInstrument.singlechart.dto;

import java.math.BigDecimal;
import java.util.List;

/**
 * 单值图分析参数
 *
 */
public class SingleChartDTO {

    /**
     * 单值图ID
     */
    private Long singleId;

    /**
     * 参考线数值
     */
    private List<Integer> referenceLines;

    /**
     * 分析工具ID
     */
    private Long analysisInstrumentId;

    /**
     * 分析工具名称
     */
    private String analysisInstrumentName;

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
     * 数据来源类型
     */
    private String sourceType;

    /**
     * 文件id
     */
    private Long fileId;

    /**
     * 连续变量
     */
    private String continuousVariable;

    /**
     * 类别变量
     */
    private List<String> categoricalVariableList;

    /**
     * 置信水平
     */
    private BigDecimal confidenceLevel;

    /**
     * 数据池数据ID集合
     */
    private List<Long> poolDataIdList;

    /**
     * 是否更换数据源
     */
    private Boolean changeDataSource;

    public Long getSingleId() {
        return singleId;
    }

    public void setSingleId(Long singleId) {
        this.singleId = singleId;
    }

    /**
     * Returns the stored list itself, so any change the caller makes to it is also seen through
     * this DTO.
     */
    public List<Integer> getReferenceLines() {
        return referenceLines;
    }

    /**
     * Keeps the caller's list by reference rather than copying it; passing null leaves the
     * reference lines null.
     */
    public void setReferenceLines(List<Integer> referenceLines) {
        this.referenceLines = referenceLines;
    }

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

    public String getContinuousVariable() {
        return continuousVariable;
    }

    public void setContinuousVariable(String continuousVariable) {
        this.continuousVariable = continuousVariable;
    }

    public List<String> getCategoricalVariableList() {
        return categoricalVariableList;
    }

    public void setCategoricalVariableList(List<String> categoricalVariableList) {
        this.categoricalVariableList = categoricalVariableList;
    }

    /**
     * Kept as BigDecimal, the same type SingleValueUtil takes for its confidence level, whereas
     * the entity stores this value as a String.
     */
    public BigDecimal getConfidenceLevel() {
        return confidenceLevel;
    }

    public void setConfidenceLevel(BigDecimal confidenceLevel) {
        this.confidenceLevel = confidenceLevel;
    }

    public List<Long> getPoolDataIdList() {
        return poolDataIdList;
    }

    public void setPoolDataIdList(List<Long> poolDataIdList) {
        this.poolDataIdList = poolDataIdList;
    }

    /**
     * Returns null when the request omitted the flag, so unboxing it directly into a boolean would
     * throw NullPointerException.
     */
    public Boolean getChangeDataSource() {
        return changeDataSource;
    }

    public void setChangeDataSource(Boolean changeDataSource) {
        this.changeDataSource = changeDataSource;
    }
}
