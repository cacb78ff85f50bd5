/*
 * Request body for updating a board's style: the board id and a style JSON string that corresponds
 * to Board's STYLE_JSON column.
 */
package com.garnedor.spc.core.board.dto;

public class BoardStyleDto {
    private Long boardId;
    private String styleJson;

    public Long getBoardId() {
        return boardId;
    }

    public void setBoardId(Long boardId) {
        this.boardId = boardId;
    }

    public String getStyleJson() {
        return styleJson;
    }

    public void setStyleJson(String styleJson) {
        this.styleJson = styleJson;
    }
}
