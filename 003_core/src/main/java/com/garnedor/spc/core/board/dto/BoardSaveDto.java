/*
 * Request body for creating a board: a name, an explanation, a permission type and a list of
 * permission grants. The first three correspond to Board columns, and each list entry has the
 * fields of a BoardPermission row without its ids.
 */
package com.garnedor.spc.core.board.dto;

import java.util.List;

public class BoardSaveDto {
    private String boardName;
    private String boardExplanation;
    /**
     * Corresponds to Board's PERMISSION_TYPE column; this class does not restrict which values are
     * accepted.
     */
    private String permissionType;
    private List<BoardPermissionDto> permissionList;

    public String getBoardName() { return boardName; }
    public void setBoardName(String v) { this.boardName = v; }
    public String getBoardExplanation() { return boardExplanation; }
    public void setBoardExplanation(String v) { this.boardExplanation = v; }
    public String getPermissionType() { return permissionType; }
    public void setPermissionType(String v) { this.permissionType = v; }
    public List<BoardPermissionDto> getPermissionList() { return permissionList; }
    public void setPermissionList(List<BoardPermissionDto> v) { this.permissionList = v; }
}
