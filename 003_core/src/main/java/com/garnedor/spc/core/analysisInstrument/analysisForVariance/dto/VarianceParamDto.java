/*
 * Carries the request body of the variance analysis endpoint, bound from JSON by the controller
 * and handed on to the service. It bundles ids of an existing analysis and instrument, the test
 * settings as strings, the data as ToolDataItem lists or id references, and output options. It is
 * a plain mutable bean with a getter and setter for each of its seventeen fields. No field is
 * checked or defaulted here, so any may arrive null except the primitive decimalNum.
 */
package com.garnedor.spc.core.analysisInstrument.analysisForVariance.dto;

import com.garnedor.spc.core.analysisInstrument.common.vo.ToolDataItem;

import java.util.List;

public class VarianceParamDto {
    /**
     * Has the same name and type as the key of AnalysisVariance, which MyBatis-Plus assigns on
     * insert when that key is null.
     */
    private Long varianceId;
    private Long analysisInstrumentId;
    private String factor;
    /**
     * Kept as free text rather than a boolean, so any string binds; interpreting it falls to the
     * code that reads it.
     */
    private String homoscedasticity;
    /**
     * A String, so "0.95" and "95" both bind without error; conversion and range checks belong to
     * whoever parses it.
     */
    private String confidenceLevel;
    private String analysisToolType;
    private String analysisInstrumentName;
    // 分析数据
    private List<ToolDataItem> dataList;

    /**
     * Carries ids only, whereas dataList and analysisDataSourceList carry full ToolDataItem
     * entries.
     */
    private List<Long> poolDataIdList;

    /**
     * Same element type as dataList; the two lists are bound independently and nothing here keeps
     * them consistent.
     */
    private List<ToolDataItem> analysisDataSourceList;

    /**
     * Primitive int, so a request that omits it binds as 0 rather than null, and readers cannot
     * tell an absent value from an explicit zero.
     */
    private int decimalNum;

    /**
     * Boxed Long, so it stays null when no file is referenced.
     */
    private Long fileId;

    /**
     * 数据源
     */
    private String sourceType;

    /**
     * 控制项目
     */
    private String controlProjectId;

    /**
     * 控制类型
     */
    private String controlTypeId;

    /**
     * 修改分析数据源后需要被访问
     */
    private String changeAnalysisDataSource;

    /**
     * Boxed, unlike decimalNum, so an omitted value stays null; AnalysisVariance has a field with
     * the same name and type.
     */
    private Integer unUsedNumber;

    public Long getVarianceId() {
        return varianceId;
    }

    public void setVarianceId(Long varianceId) {
        this.varianceId = varianceId;
    }

    public Long getAnalysisInstrumentId() {
        return analysisInstrumentId;
    }

    public void setAnalysisInstrumentId(Long analysisInstrumentId) {
        this.analysisInstrumentId = analysisInstrumentId;
    }

    public String getFactor() {
        return factor;
    }

    public void setFactor(String factor) {
        this.factor = factor;
    }

    public String getHomoscedasticity() {
        return homoscedasticity;
    }

    public void setHomoscedasticity(String homoscedasticity) {
        this.homoscedasticity = homoscedasticity;
    }

    public String getConfidenceLevel() {
        return confidenceLevel;
    }

    public void setConfidenceLevel(String confidenceLevel) {
        this.confidenceLevel = confidenceLevel;
    }

    public String getAnalysisToolType() {
        return analysisToolType;
    }

    public void setAnalysisToolType(String analysisToolType) {
        this.analysisToolType = analysisToolType;
    }

    public String getAnalysisInstrumentName() {
        return analysisInstrumentName;
    }

    public void setAnalysisInstrumentName(String analysisInstrumentName) {
        this.analysisInstrumentName = analysisInstrumentName;
    }

    public List<ToolDataItem> getDataList() {
        return dataList;
    }

    public void setDataList(List<ToolDataItem> dataList) {
        this.dataList = dataList;
    }

    public int getDecimalNum() {
        return decimalNum;
    }

    public void setDecimalNum(int decimalNum) {
        this.decimalNum = decimalNum;
    }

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

    public String getControlProjectId() {
        return controlProjectId;
    }

    public void setControlProjectId(String controlProjectId) {
        this.controlProjectId = controlProjectId;
    }

    public String getControlTypeId() {
        return controlTypeId;
    }

    public void setControlTypeId(String controlTypeId) {
        this.controlTypeId = controlTypeId;
    }

    public String getChangeAnalysisDataSource() {
        return changeAnalysisDataSource;
    }

    public void setChangeAnalysisDataSource(String changeAnalysisDataSource) {
        this.changeAnalysisDataSource = changeAnalysisDataSource;
    }

    public List<Long> getPoolDataIdList() {
        return poolDataIdList;
    }

    public void setPoolDataIdList(List<Long> poolDataIdList) {
        this.poolDataIdList = poolDataIdList;
    }

    public List<ToolDataItem> getAnalysisDataSourceList() {
        return analysisDataSourceList;
    }

    public void setAnalysisDataSourceList(List<ToolDataItem> analysisDataSourceList) {
        this.analysisDataSourceList = analysisDataSourceList;
    }

    public Integer getUnUsedNumber() {
        return unUsedNumber;
    }

    public void setUnUsedNumber(Integer unUsedNumber) {
        this.unUsedNumber = unUsedNumber;
    }
}
