/*
 * One permission grant in a board save request, giving the object type, object id and display
 * name. These three fields match the columns of BoardPermission, which adds only the board id and
 * its own row id.
 */
package com.garnedor.spc.core.board.dto;

public class BoardPermissionDto {
    private String permissionObjectType;
    private Long permissionObjectId;
    private String permissionObjectName;

    public String getPermissionObjectType() { return permissionObjectType; }
    public void setPermissionObjectType(String v) { this.permissionObjectType = v; }
    public Long getPermissionObjectId() { return permissionObjectId; }
    public void setPermissionObjectId(Long v) { this.permissionObjectId = v; }
    public String getPermissionObjectName() { return permissionObjectName; }
    public void setPermissionObjectName(String v) { this.permissionObjectName = v; }
}
