/*
 * Represents one SPC runtime configuration entry for API output: key, value, example and
 * validation rule. Each entry links to its parent through parentId and holds its children in
 * childList, so settings nest into a tree.
 */
package com.garnedor.spc.core.common.vo;

import java.util.List;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * <p>
 * spc运行参数配置VO，带下级配置项
 * </p>
 */
@Data
@ApiModel(value = "SPC基础配置")
public class SpcBaseConfigVo {

    @ApiModelProperty("主键")
    private Long id;

    @ApiModelProperty("描述")
    private String name;

    @ApiModelProperty("键")
    private String configKey;

    @ApiModelProperty("值")
    private String configValue;

    @ApiModelProperty("实例")
    private String example;

    @ApiModelProperty("上级id")
    private Long parentId;

    @ApiModelProperty("校验规则")
    private String configRule;

    @ApiModelProperty("下级配置项")
    private List<SpcBaseConfigVo> childList;
}
