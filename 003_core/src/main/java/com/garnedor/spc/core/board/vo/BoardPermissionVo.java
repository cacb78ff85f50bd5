/*
 * Holds one permission entry of a board: its own key plus the type, ID and display name of the
 * object that is granted access. The type is a free string and the ID a boxed Long, and nothing
 * here checks that they agree, so the two must be read together.
 */
package com.garnedor.spc.core.board.vo;

/**
 * <p>
 * 大屏权限信息
 * </p>
 *
 */
public class BoardPermissionVo {
    /**
     * 权限主键ID
     */
    private Long boardPermissionId;

    /**
     * 权限对象类型
     */
    private String permissionObjectType;

    /**
     * 权限对象ID
     */
    private Long permissionObjectId;
    /**
     * 权限对象名称
     */
    private String permissionObjectName;

    public Long getBoardPermissionId() {
        return boardPermissionId;
    }

    public void setBoardPermissionId(Long boardPermissionId) {
        this.boardPermissionId = boardPermissionId;
    }

    public String getPermissionObjectType() {
        return permissionObjectType;
    }

    public void setPermissionObjectType(String permissionObjectType) {
        this.permissionObjectType = permissionObjectType;
    }

    /**
     * Null until set; unboxing it without a check throws a NullPointerException.
     */
    public Long getPermissionObjectId() {
        return permissionObjectId;
    }

    public void setPermissionObjectId(Long permissionObjectId) {
        this.permissionObjectId = permissionObjectId;
    }

    public String getPermissionObjectName() {
        return permissionObjectName;
    }

    public void setPermissionObjectName(String permissionObjectName) {
        this.permissionObjectName = permissionObjectName;
    }
}
