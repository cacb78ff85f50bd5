/*
 * Maps one row of the SPC_BASE_CONFIG table through MyBatis-Plus annotations, holding a key/value
 * run parameter with its description, example and validation rule. Rows form a tree through
 * parentId: SpcBaseConfigServiceImpl groups a row with the rows whose parentId equals its id and
 * caches that group under the row's key. When a new row is saved without an id, MyBatis-Plus
 * assigns one through ASSIGN_ID.
 */
package com.garnedor.spc.core.common.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * <p>
 * spc运行参数配置表实体类
 * </p>
 */
@ApiModel(value = "SPC基础配置表")
@TableName("SPC_BASE_CONFIG")
public class SpcBaseConfig extends HussarBaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    @ApiModelProperty("主键")
    @TableId(value = "CONFIG_ID", type = IdType.ASSIGN_ID)
    private Long id;
    /**
     * 描述
     */
    @ApiModelProperty("描述")
    @TableField("NAME")
    private String name;
    /**
     * 键
     */
    @ApiModelProperty("键")
    @TableField("CONFIG_KEY")
    private String configKey;
    /**
     * 值
     */
    @ApiModelProperty("值")
    @TableField("CONFIG_VALUE")
    private String configValue;
    /**
     * 实例
     */
    @ApiModelProperty("实例")
    @TableField("EXAMPLE")
    private String example;
    /**
     * 上级id
     */
    @ApiModelProperty("上级id")
    @TableField("PARENT_ID")
    private Long parentId;
    /**
     * 校验规则
     */
    @ApiModelProperty("校验规则")
    @TableField("CONFIG_RULE")
    private String configRule;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConfigKey() {
        return configKey;
    }

    /**
     * This key drives both the lookup and the cache entry. The service matches it with
     * String.equals when building trees, so the match is case-sensitive.
     */
    public void setConfigKey(String configKey) {
        this.configKey = configKey;
    }

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public Long getParentId() {
        return parentId;
    }

    /**
     * A null parentId marks a top-level item. The service's cache refresh follows parentId links
     * upward until it reaches such a row.
     */
    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getConfigRule() {
        return configRule;
    }

    public void setConfigRule(String configRule) {
        this.configRule = configRule;
    }

    /**
     * Leaves out parentId, configRule and the inherited fields, so logged output does not show
     * where a row sits in the tree.
     */
    @Override
    public String toString() {
        return "SysBaseConfig{" +
                "id=" + id +
                ", name=" + name +
                ", configKey=" + configKey +
                ", configValue=" + configValue +
                ", example=" + example +
                '}';
    }

}
