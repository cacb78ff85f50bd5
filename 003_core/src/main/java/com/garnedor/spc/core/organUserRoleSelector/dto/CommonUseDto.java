/*
 * Carries one entry that a client wants marked as commonly used. addCommonUse copies it into a
 * CommonUse property by property, so only fields whose names match the entity are carried over.
 * Existing rows are matched by businessId alone.
 */
package com.garnedor.spc.core.organUserRoleSelector.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * <p>
 * 组织用户常用表
 * </p>
 *
 */
@ApiModel("组织用户常用表")
public class CommonUseDto {
    @ApiModelProperty("常用id")
    private Long commonUseId;
    /**
     * Copied but then overwritten with the logged-in user's id, so a value sent by the client has
     * no effect.
     */
    @ApiModelProperty("所属用户id")
    private Long commonUseOwner;
    /**
     * Likewise replaced with 1 when a row is inserted.
     */
    @ApiModelProperty("使用次数")
    private Integer count;
    @ApiModelProperty("类型 1-组织，2-人")
    private String type;
    /**
     * The only key used to decide between insert and update; type is not compared.
     */
    @ApiModelProperty("人或者组织id")
    private Long businessId;
    @ApiModelProperty("人或者组织名称")
    private String businessName;

    public Long getCommonUseId() {
        return commonUseId;
    }

    public void setCommonUseId(Long commonUseId) {
        this.commonUseId = commonUseId;
    }

    public Long getCommonUseOwner() {
        return commonUseOwner;
    }

    public void setCommonUseOwner(Long commonUseOwner) {
        this.commonUseOwner = commonUseOwner;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Long businessId) {
        this.businessId = businessId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }
}
