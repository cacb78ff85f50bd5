/*
 * Describes one chart type that can be chosen, with its key, display name and the IDs of the
 * analyses it belongs to.
 */
package com.garnedor.spc.core.board.vo;

import java.util.List;

/**
 * 可选图表的数据结构
 */
public class SelectableChartVo {
    /**
     * 图表类型Key
     */
    private String boardChartType;
    /**
     * 图表类型名称
     */
    private String boardChartTypeName;
    /**
     * 图表所属分析ID列表
     */
    private List<Long> analysisIds;

    public String getBoardChartType() {
        return boardChartType;
    }

    public void setBoardChartType(String boardChartType) {
        this.boardChartType = boardChartType;
    }

    public String getBoardChartTypeName() {
        return boardChartTypeName;
    }

    public void setBoardChartTypeName(String boardChartTypeName) {
        this.boardChartTypeName = boardChartTypeName;
    }

    /**
     * Returns the stored list, not a copy; duplicates or nulls in it are not filtered here.
     */
    public List<Long> getAnalysisIds() {
        return analysisIds;
    }

    public void setAnalysisIds(List<Long> analysisIds) {
        this.analysisIds = analysisIds;
    }
}
