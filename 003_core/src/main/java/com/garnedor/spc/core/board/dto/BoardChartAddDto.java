/*
 * Request body for adding charts to one board: a board id, the list of charts to add and a single
 * chart show type for the whole request.
 */
package com.garnedor.spc.core.board.dto;

import java.util.List;

public class BoardChartAddDto {
    private Long boardId;
    /**
     * Each item pairs an analysis id with a board chart type.
     */
    private List<BoardChartAddItemDto> chartList;
    /**
     * Held once here rather than once per item.
     */
    private String chartShowType;

    public Long getBoardId() {
        return boardId;
    }

    public void setBoardId(Long boardId) {
        this.boardId = boardId;
    }

    public List<BoardChartAddItemDto> getChartList() {
        return chartList;
    }

    public void setChartList(List<BoardChartAddItemDto> chartList) {
        this.chartList = chartList;
    }

    public String getChartShowType() {
        return chartShowType;
    }

    public void setChartShowType(String chartShowType) {
        this.chartShowType = chartShowType;
    }
}
