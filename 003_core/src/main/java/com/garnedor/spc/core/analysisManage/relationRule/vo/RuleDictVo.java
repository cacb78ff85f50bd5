package com.garnedor.spc.core.analysisManage.relationRule.vo;

import lombok.Data;

/**
 * <p>
 * 规则字典视图：规则字典ID、判异规则编号、分析类型
 * </p>
 *
 */
@Data
public class RuleDictVo {

    /**
     * 规则字典ID
     */
    private Long ruleDictId;

    /**
     * 判异规则编号
     */
    private Integer judgementRuleNum;

    /**
     * 分析类型
     */
    private String analysisType;
}
