/*
 * One role-tree node, either a role group or a role as types says, with hasChildren telling
 * whether it has nodes below it to show.
 */
package com.garnedor.spc.core.organUserRoleSelector.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * <p>
 * 角色树节点：角色分组或角色
 * </p>
 *
 */
@Data
@ApiModel("角色树节点")
public class RoleTreeVo {

    @ApiModelProperty("角色分组或角色id")
    private Long id;

    @ApiModelProperty("名称")
    private String label;

    @ApiModelProperty("是否有下级")
    private Boolean hasChildren;

    @ApiModelProperty("节点类型 roleGroup-角色分组，role-角色")
    private String types;
}
