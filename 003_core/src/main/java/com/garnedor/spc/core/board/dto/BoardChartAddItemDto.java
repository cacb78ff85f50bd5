/*
 * One chart entry in a BoardChartAddDto: the analysis id and the board chart type, the same pair
 * that BoardChartMapper.existsChart takes together with a board id.
 */
package com.garnedor.spc.core.board.dto;

public class BoardChartAddItemDto {
    private Long analysisId;
    private String boardChartType;

    public Long getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(Long analysisId) {
        this.analysisId = analysisId;
    }

    public String getBoardChartType() {
        return boardChartType;
    }

    public void setBoardChartType(String boardChartType) {
        this.boardChartType = boardChartType;
    }
}
