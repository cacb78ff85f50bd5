/*
 * MyBatis-Plus entity for the SPC_COMMON_USE table, counting how often an owner picked a given
 * business entry. addCommonUse creates rows from CommonUseDto. Entries already stored for the same
 * owner and business id go to the mapper's batch update instead.
 */
package com.garnedor.spc.core.organUserRoleSelector.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * <p>
 * 组织用户常用表
 * </p>
 *
 */
@ApiModel("组织用户常用表")
@TableName("SPC_COMMON_USE")
public class CommonUse extends HussarBaseEntity {
    /**
     * ASSIGN_ID lets MyBatis-Plus generate the key on insert when it is null, which holds for the
     * rows built in addCommonUse.
     */
    @ApiModelProperty("常用id")
    @TableId(value = "COMMON_USE_ID", type = IdType.ASSIGN_ID)
    private Long commonUseId;
    @TableField("COMMON_USE_OWNER")
    @ApiModelProperty("所属用户id")
    private Long commonUseOwner;
    /**
     * CommonUseDto has no moduleId, so rows inserted through addCommonUse leave it null.
     */
    @TableField("MODULE_ID")
    @ApiModelProperty("模块id")
    private String moduleId;
    /**
     * New rows start at 1. A repeat add sends the stored row to the mapper's batch update and does
     * not set this field here.
     */
    @TableField("COUNT")
    @ApiModelProperty("使用次数")
    private Integer count;
    @TableField("TYPE")
    @ApiModelProperty("类型 1-组织，2-人")
    private String type;
    @TableField("BUSINESS_ID")
    @ApiModelProperty("人或者组织id")
    private Long businessId;
    /**
     * Set only at insert in this code. A repeat add passes the stored entity to the batch update,
     * not the incoming name, so a changed name is not copied onto it.
     */
    @TableField("BUSINESS_NAME")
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

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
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
