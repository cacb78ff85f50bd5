/*
 * Serves as the JSON request body of the T-test analysis endpoint, which Jackson binds through its
 * getter and setter pairs. It carries the test choice and hypothesis settings, the confidence
 * level and rounding, and the data as inline items, data-pool sources or selected pool entries. It
 * also holds the project and chart context. The hypothesis values and confidence level are held as
 * text, and nothing here parses, checks or defaults them.
 */
package com.garnedor.spc.core.analysisInstrument.tInspection.dto;

import com.garnedor.spc.core.analysisInstrument.analysisInstrument.vo.PoolInfoVo;
import com.garnedor.spc.core.analysisInstrument.common.vo.ToolDataItem;
import com.garnedor.spc.core.dataPool.dto.DataPoolDataEntityDto;

import java.util.List;

public class TInspectionParamDto  {

    /**
     * Its accessors are gettInspectionId and settInspectionId. The lowercase t after get and set
     * keeps the bean property name as tInspectionId, matching the field, so renaming them to
     * getTInspectionId could change the JSON key Jackson binds.
     */
    private Long tInspectionId;
    /**
     * Like tInspectionId, this is a boxed Long, so an absent JSON value stays null rather than 0.
     */
    private Long analysisInstrumentId;
    /** 假设检验类型 */
    private String hypothesisTesting;
    /** 假设值 */
    private String hypothesisMean;
    /** 假设差值*/
    private String hypothesisDiff;
    /** 备择假设类型 */
    private String alternativeHypothesis;
    /** 综合方差的异方差假设*/
    private String homoscedasticity;
    /** 置信水平 */
    private String confidenceLevel;
    /** 分析工具类型 */
    private String analysisToolType;
    /** 分析仪器名称 */
    private String analysisInstrumentName;
    /** 数据集合 */
    private List<ToolDataItem> dataList;
    /** 分析仪器数据源 */
    private List<DataPoolDataEntityDto> analysisDataSourceList;
    /** 选择的数据池数据集合 */
    private List<PoolInfoVo> poolDataIdList;

    /**
     * 保留有效位数
     */
    private int decimalNum;
    /** 文件id */
    private Long fileId;
    /** 来源类型*/
    private String sourceType;
    /** 当前工程id*/
    private String controlProjectId;
    /** 当前工程名称*/
    private String controlProjectName;
    /** 控制图类型id*/
    private String controlTypeId;
    /** 分析数据是否改变*/
    private String changeAnalysisDataSource;

    public Long getAnalysisInstrumentId() {
        return analysisInstrumentId;
    }

    public void setAnalysisInstrumentId(Long analysisInstrumentId) {
        this.analysisInstrumentId = analysisInstrumentId;
    }

    public String getHypothesisTesting() {
        return hypothesisTesting;
    }

    public void setHypothesisTesting(String hypothesisTesting) {
        this.hypothesisTesting = hypothesisTesting;
    }

    public String getHypothesisMean() {
        return hypothesisMean;
    }

    public void setHypothesisMean(String hypothesisMean) {
        this.hypothesisMean = hypothesisMean;
    }

    public String getAlternativeHypothesis() {
        return alternativeHypothesis;
    }

    public void setAlternativeHypothesis(String alternativeHypothesis) {
        this.alternativeHypothesis = alternativeHypothesis;
    }

    public String getHomoscedasticity() {
        return homoscedasticity;
    }

    public void setHomoscedasticity(String homoscedasticity) {
        this.homoscedasticity = homoscedasticity;
    }

    /**
     * The value is stored exactly as sent, and an empty or non-numeric string is kept as is.
     */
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

    /**
     * dataList, analysisDataSourceList and poolDataIdList all start null and may all be set at
     * once. This class does not choose between them.
     */
    public List<ToolDataItem> getDataList() {
        return dataList;
    }

    public void setDataList(List<ToolDataItem> dataList) {
        this.dataList = dataList;
    }

    public List<DataPoolDataEntityDto> getAnalysisDataSourceList() {
        return analysisDataSourceList;
    }

    public void setAnalysisDataSourceList(List<DataPoolDataEntityDto> analysisDataSourceList) {
        this.analysisDataSourceList = analysisDataSourceList;
    }

    public Long gettInspectionId() {
        return tInspectionId;
    }

    public void settInspectionId(Long tInspectionId) {
        this.tInspectionId = tInspectionId;
    }

    /**
     * decimalNum is a primitive int, so a request that omits it yields 0 rather than null, and an
     * omitted value cannot be told apart from an explicit 0.
     */
    public int getDecimalNum() {
        return decimalNum;
    }

    public void setDecimalNum(int decimalNum) {
        this.decimalNum = decimalNum;
    }

    public String getHypothesisDiff() {
        return hypothesisDiff;
    }

    public void setHypothesisDiff(String hypothesisDiff) {
        this.hypothesisDiff = hypothesisDiff;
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

    /**
     * controlProjectId and controlTypeId are text while the other ids are Long, so they are stored
     * unconverted.
     */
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

    /**
     * This is a text flag rather than a boolean, so its meaning depends on what the consumer
     * compares it against. It is null when the request omits it.
     */
    public String getChangeAnalysisDataSource() {
        return changeAnalysisDataSource;
    }

    public void setChangeAnalysisDataSource(String changeAnalysisDataSource) {
        this.changeAnalysisDataSource = changeAnalysisDataSource;
    }

    public String getControlProjectName() {
        return controlProjectName;
    }

    public void setControlProjectName(String controlProjectName) {
        this.controlProjectName = controlProjectName;
    }

    /**
     * Despite its name, the list holds PoolInfoVo objects, not bare ids, and the getter returns
     * the stored list itself.
     */
    public List<PoolInfoVo> getPoolDataIdList() {
        return poolDataIdList;
    }

    public void setPoolDataIdList(List<PoolInfoVo> poolDataIdList) {
        this.poolDataIdList = poolDataIdList;
    }
}
