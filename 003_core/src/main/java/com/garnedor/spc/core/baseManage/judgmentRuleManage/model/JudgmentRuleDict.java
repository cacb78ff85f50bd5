/*
 * Maps one row of SPC_JUDGMENT_RULE_DICT, the dictionary of rule definitions that JudgmentRule
 * rows reference through RULE_DICT_ID. It has the same explanation, number, k/l/m and i18n key
 * columns as JudgmentRule, plus ANALYSE_TYPE, which its comment describes as limit or rule. Unlike
 * JudgmentRule, it implements BaseEntity directly instead of extending HussarBaseEntity, and it
 * has no group, warning or editor columns.
 */
package com.garnedor.spc.core.baseManage.judgmentRuleManage.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

import org.apache.ibatis.type.Alias;

/**
 * <p>
 * 规则字典表
 * </p>
 *
 */
@Alias("spc.baseManage.judgmentRuleManage.SpcJudgmentRuleDict")
@TableName("SPC_JUDGMENT_RULE_DICT")
public class JudgmentRuleDict implements BaseEntity {

    /**
     * Fixed so serialized instances stay compatible while the class shape does not change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 规则字典ID 类型为 判异规则ID
     */
    @TableId(value = "RULE_DICT_ID")
    private Long ruleDictId;

    /**
     * 判异规则解释
     */
    @TableField("JUDGMENT_RULE_EXPLAIN")
    private String judgmentRuleExplain;

    /**
     * 判异规则编号 1 2 3 ...
     */
    @TableField("JUDGMENT_RULE_NUM")
    private Integer judgmentRuleNum;

    /**
     * k值
     */
    @TableField("K_VALUE")
    private String kValue;

    /**
     * l值
     */
    @TableField("L_VALUE")
    private String lValue;

    /**
     * m值
     */
    @TableField("M_VALUE")
    private String mValue;

    /**
     * 限值 or 规则
     */
    @TableField("ANALYSE_TYPE")
    private String analyseType;

    /**
     * 国际化key
     */
    @TableField("RULE_EXPLAIN_KEY")
    private String ruleExplainKey;

    public Long getRuleDictId() {
        return ruleDictId;
    }

    public void setRuleDictId(Long ruleDictId) {
        this.ruleDictId = ruleDictId;
    }

    public String getJudgmentRuleExplain() {
        return judgmentRuleExplain;
    }

    public void setJudgmentRuleExplain(String judgmentRuleExplain) {
        this.judgmentRuleExplain = judgmentRuleExplain;
    }

    public Integer getJudgmentRuleNum() {
        return judgmentRuleNum;
    }

    public void setJudgmentRuleNum(Integer judgmentRuleNum) {
        this.judgmentRuleNum = judgmentRuleNum;
    }

    /**
     * Keeps the same lowercase-after-get naming as JudgmentRule, so the derived property names
     * stay kValue, lValue and mValue in both classes.
     */
    public String getkValue() {
        return kValue;
    }

    public void setkValue(String kValue) {
        this.kValue = kValue;
    }

    public String getlValue() {
        return lValue;
    }

    public void setlValue(String lValue) {
        this.lValue = lValue;
    }

    public String getmValue() {
        return mValue;
    }

    public void setmValue(String mValue) {
        this.mValue = mValue;
    }

    /**
     * Holds the limit-or-rule category as a free String; nothing in this class restricts it to
     * those two values.
     */
    public String getAnalyseType() {
        return analyseType;
    }

    public void setAnalyseType(String analyseType) {
        this.analyseType = analyseType;
    }

    public String getRuleExplainKey() {
        return ruleExplainKey;
    }

    public void setRuleExplainKey(String ruleExplainKey) {
        this.ruleExplainKey = ruleExplainKey;
    }
}
