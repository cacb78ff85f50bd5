/*
 * Describes one organisation, person or role that a selector offers as commonly used: type tells
 * which kind businessId and businessName refer to, count how often it was used, and the two
 * department fields hold comma-separated ids and names.
 */
package com.garnedor.spc.core.organUserRoleSelector.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * <p>
 * 常用组织、人员、角色
 * </p>
 *
 */
@Data
@ApiModel("常用组织人员角色")
public class CommonUseVo {

    @ApiModelProperty("常用id")
    private Long commonUseId;

    @ApiModelProperty("类型 1-组织，2-人，3-角色")
    private String type;

    @ApiModelProperty("人、组织或角色id")
    private Long businessId;

    @ApiModelProperty("人、组织或角色名称")
    private String businessName;

    @ApiModelProperty("使用次数")
    private Integer count;

    @ApiModelProperty("所在部门id，多个以逗号分隔")
    private String departmentId;

    @ApiModelProperty("所在部门名称，多个以逗号分隔")
    private String departmentName;
}
