/*
 * Extends RelationRuleEntity with two rule-dictionary fields through hand-written accessors rather
 * than Lombok. No equals, hashCode or toString is declared here, so whatever the parent provides
 * does not cover judgmentDictNum or analysisType.
 */
package com.garnedor.spc.core.analysisManage.relationRule.vo;

import com.garnedor.spc.core.analysisManage.relationRule.model.RelationRuleEntity;

/**
 * <p>
 * 关联规则视图：关联规则及其规则字典的判异规则编号和分析类型
 * </p>
 *
 */
public class RelationRuleVO extends RelationRuleEntity {

    /**
     * 规则字典中的判异规则编号（对应判异模式 pattern + 编号）
     */
    private Integer judgmentDictNum;

    /**
     * 规则字典中的分析类型
     */
    private String analysisType;

    public Integer getJudgmentDictNum() {
        return judgmentDictNum;
    }

    public void setJudgmentDictNum(Integer judgmentDictNum) {
        this.judgmentDictNum = judgmentDictNum;
    }

    public String getAnalysisType() {
        return analysisType;
    }

    public void setAnalysisType(String analysisType) {
        this.analysisType = analysisType;
    }
}
