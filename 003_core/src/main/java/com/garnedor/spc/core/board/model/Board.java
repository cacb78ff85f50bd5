/*
 * MyBatis-Plus entity for the SPC_BOARD table, one row per board. Each field is mapped to its
 * column by annotation, with BOARD_ID as the primary key. Board extends HussarDelflagEntity,
 * whereas BoardChart and BoardPermission implement BaseEntity, so Board alone carries whatever
 * that base class adds.
 */
package com.garnedor.spc.core.board.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;

@TableName("SPC_BOARD")
public class Board extends HussarDelflagEntity {
    /**
     * Primary key; BoardChart and BoardPermission rows carry their own BOARD_ID column holding
     * this value.
     */
    @TableId("BOARD_ID")
    private Long boardId;

    @TableField("BOARD_NAME")
    private String boardName;

    @TableField("BOARD_EXPLANATION")
    private String boardExplanation;

    /**
     * Plain string whose values are not checked here; the individual grants are stored as separate
     * rows in SPC_BOARD_PERMISSION.
     */
    @TableField("PERMISSION_TYPE")
    private String permissionType;

    /**
     * Kept as raw JSON text; nothing in this class parses or validates it.
     */
    @TableField("STYLE_JSON")
    private String styleJson;

    /**
     * The creator and the last editor are stored as name strings, not as user ids.
     */
    @TableField("CREATOR_NAME")
    private String creatorName;

    @TableField("LAST_EDITOR_NAME")
    private String lastEditorName;

    public Long getBoardId() {
        return boardId;
    }
    public void setBoardId(Long boardId) {
        this.boardId = boardId;
    }
    public String getBoardName() {
        return boardName;
    }
    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }
    public String getBoardExplanation() {
        return boardExplanation;
    }
    public void setBoardExplanation(String boardExplanation) {
        this.boardExplanation = boardExplanation;
    }
    public String getPermissionType() {
        return permissionType;
    }
    public void setPermissionType(String permissionType) {
        this.permissionType = permissionType;
    }
    public String getStyleJson() {
        return styleJson;
    }
    public void setStyleJson(String styleJson) {
        this.styleJson = styleJson;
    }
    public String getCreatorName() {
        return creatorName;
    }
    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }
    public String getLastEditorName() {
        return lastEditorName;
    }
    public void setLastEditorName(String lastEditorName) {
        this.lastEditorName = lastEditorName;
    }
}
