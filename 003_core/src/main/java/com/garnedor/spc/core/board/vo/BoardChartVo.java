/*
 * Carries one chart placed on a board: the analysis result fields it inherits from
 * AnalysisResultVO plus the board and analysis it links to, the chart and refresh settings,
 * subgroup size, and the control and specification limits. Every field is a nullable holder with
 * no default or validation, each getter returns its field as stored, and each setter stores its
 * argument as given. The limits are text, so any numeric use needs parsing by the caller.
 */
package com.garnedor.spc.core.board.vo;

import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisResultVO;

import java.util.List;

/**
 * <p>
 * 大屏图表表
 * </p>
 *
 */
public class BoardChartVo  extends AnalysisResultVO {
    /**
     * 大屏图表ID
     */
    private Long boardChartId;

    /**
     * 大屏ID
     */
    private Long boardId;

    /**
     * 分析ID
     */
    private Long analysisId;

    /**
     * 分析编码
     */
    private String analysisCode;

    /**
     * 数据来源
     */
    private String sourceType;

    /**
     * 图表类型
     */
    private String boardChartType;

    /**
     * 刷新间隔类型
     */
    private String intervalType;

    /**
     * 自动刷新间隔
     */
    private Integer refreshInterval;
    /**
     * 分析类型ID
     */
    private String analysisType;
    /**
     * 分析数据类型
     */
    private String dataType;

    /**
     * 子组大小
     */
    private Integer subgroupSize;
    /**
     * 分析历史ID
     */
    private String historyAnalysisId;
    /**
     * 控制上限
     */
    private String ucl;

    /**
     * 中心线
     */
    private String cl;

    /**
     * 控制下限
     */
    private String lcl;
    /**
     * 规格上限
     */
    private String usl;
    /**
     * 目标值
     */
    private String sl;
    /**
     * 规格下限
     */
    private String lsl;
    /**
     * 支持图表类型集合
     */
    private List<String> boardChartTypeList;
    /**
     * 分析名称路径
     */
    private String controlProjectName;
    /**
     * 控制图类型
     */
    private String chartShowType;
    /**
     * 控制图配对ID
     */
    private String chartPairId;

    /**
     * The ID fields are boxed Long and start as null, so callers that unbox them before a setter
     * has run get a NullPointerException.
     */
    public Long getBoardChartId() {
        return boardChartId;
    }

    public void setBoardChartId(Long boardChartId) {
        this.boardChartId = boardChartId;
    }

    public Long getBoardId() {
        return boardId;
    }

    public void setBoardId(Long boardId) {
        this.boardId = boardId;
    }

    public Long getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(Long analysisId) {
        this.analysisId = analysisId;
    }

    public String getAnalysisCode() {
        return analysisCode;
    }

    public void setAnalysisCode(String analysisCode) {
        this.analysisCode = analysisCode;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getBoardChartType() {
        return boardChartType;
    }

    public void setBoardChartType(String boardChartType) {
        this.boardChartType = boardChartType;
    }

    public String getIntervalType() {
        return intervalType;
    }

    public void setIntervalType(String intervalType) {
        this.intervalType = intervalType;
    }

    /**
     * No range check is made: null, zero or negative values are stored and returned unchanged.
     */
    public Integer getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(Integer refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public String getAnalysisType() {
        return analysisType;
    }

    public void setAnalysisType(String analysisType) {
        this.analysisType = analysisType;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * Boxed Integer with no check; a null or zero size passes through, so any code that divides by
     * it or loops over it must guard first.
     */
    public Integer getSubgroupSize() {
        return subgroupSize;
    }

    public void setSubgroupSize(Integer subgroupSize) {
        this.subgroupSize = subgroupSize;
    }

    /**
     * Held as a String, unlike the Long analysisId, so comparing or joining the two needs a
     * conversion.
     */
    public String getHistoryAnalysisId() {
        return historyAnalysisId;
    }

    public void setHistoryAnalysisId(String historyAnalysisId) {
        this.historyAnalysisId = historyAnalysisId;
    }

    /**
     * The three control limits and the three specification limits are kept as strings, not
     * numbers; empty or non-numeric text is accepted, so code that plots or compares them must
     * parse each value and handle a failure itself.
     */
    public String getUcl() {
        return ucl;
    }

    public void setUcl(String ucl) {
        this.ucl = ucl;
    }

    public String getCl() {
        return cl;
    }

    public void setCl(String cl) {
        this.cl = cl;
    }

    public String getLcl() {
        return lcl;
    }

    public void setLcl(String lcl) {
        this.lcl = lcl;
    }

    public String getUsl() {
        return usl;
    }

    public void setUsl(String usl) {
        this.usl = usl;
    }

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getLsl() {
        return lsl;
    }

    public void setLsl(String lsl) {
        this.lsl = lsl;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through the result alter this
     * object; it is null, not empty, until set.
     */
    public List<String> getBoardChartTypeList() {
        return boardChartTypeList;
    }

    /**
     * Keeps a reference to the caller's list, so later changes the caller makes show through this
     * object.
     */
    public void setBoardChartTypeList(List<String> boardChartTypeList) {
        this.boardChartTypeList = boardChartTypeList;
    }

    public String getControlProjectName() {
        return controlProjectName;
    }

    public void setControlProjectName(String controlProjectName) {
        this.controlProjectName = controlProjectName;
    }

    public String getChartShowType() {
        return chartShowType;
    }

    public void setChartShowType(String chartShowType) {
        this.chartShowType = chartShowType;
    }

    public String getChartPairId() {
        return chartPairId;
    }

    public void setChartPairId(String chartPairId) {
        this.chartPairId = chartPairId;
    }
}
