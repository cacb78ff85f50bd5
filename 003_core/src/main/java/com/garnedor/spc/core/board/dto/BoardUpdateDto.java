package com.garnedor.spc.core.board.dto;

/**
 * Input for editing a board: the save fields plus the id of the board to change.
 */
public class BoardUpdateDto extends BoardSaveDto {
    private Long boardId;

    public Long getBoardId() { return boardId; }
    public void setBoardId(Long v) { this.boardId = v; }
}
