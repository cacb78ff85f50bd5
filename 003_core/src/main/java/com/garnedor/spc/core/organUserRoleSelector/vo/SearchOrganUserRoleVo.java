/*
 * One hit of a search across organisations, users and roles: types names the kind of id, struFid
 * the organisation's full path of ids, and departmentName the comma-separated departments.
 */
package com.garnedor.spc.core.organUserRoleSelector.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * <p>
 * 组织、人员、角色搜索结果
 * </p>
 *
 */
@Data
@ApiModel("组织人员角色搜索结果")
public class SearchOrganUserRoleVo {

    @ApiModelProperty("组织、人员或角色id")
    private Long id;

    @ApiModelProperty("名称")
    private String name;

    @ApiModelProperty("类型 organ-组织，user-人员，role-角色")
    private String types;

    @ApiModelProperty("组织全路径id")
    private String struFid;

    @ApiModelProperty("所在部门名称，多个以逗号分隔")
    private String departmentName;
}
