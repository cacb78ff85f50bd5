/*
 * MyBatis-Plus entity for SPC_BOARD_PERMISSION, one row per grant of a board to some object.
 * BOARD_ID ties the grant to a Board, and the last three fields mirror BoardPermissionDto. The
 * mapper for this entity declares queryPermittedBoardIds, which maps a user, departments and roles
 * to board ids.
 */
package com.garnedor.spc.core.board.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

@TableName("SPC_BOARD_PERMISSION")
public class BoardPermission implements BaseEntity {
    @TableId("BOARD_PERMISSION_ID")
    private Long boardPermissionId;

    @TableField("BOARD_ID")
    private Long boardId;

    /**
     * Free string; this class enforces no fixed set of values.
     */
    @TableField("PERMISSION_OBJECT_TYPE")
    private String permissionObjectType;

    @TableField("PERMISSION_OBJECT_ID")
    private Long permissionObjectId;

    /**
     * Display name stored beside the object id.
     */
    @TableField("PERMISSION_OBJECT_NAME")
    private String permissionObjectName;

    public Long getBoardPermissionId() { return boardPermissionId; }
    public void setBoardPermissionId(Long v) { this.boardPermissionId = v; }
    public Long getBoardId() { return boardId; }
    public void setBoardId(Long v) { this.boardId = v; }
    public String getPermissionObjectType() { return permissionObjectType; }
    public void setPermissionObjectType(String v) { this.permissionObjectType = v; }
    public Long getPermissionObjectId() { return permissionObjectId; }
    public void setPermissionObjectId(Long v) { this.permissionObjectId = v; }
    public String getPermissionObjectName() { return permissionObjectName; }
    public void setPermissionObjectName(String v) { this.permissionObjectName = v; }
}
