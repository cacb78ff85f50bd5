/*
 * Maps one row of SPC_RELATION_RULE to a plain Java bean that ties a rule group, an analysis and a
 * rule dictionary entry to the rule's explanation, abnormal reason, rule number, K, L and M
 * parameters and warning flag. Each column is bound by its @TableField or @TableId annotation, and
 * every field is reached only through the hand-written accessors, which copy values in and out
 * without checks or conversion.
 */
package com.garnedor.spc.core.analysisManage.relationRule.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;

/**
 * <p>
 * 关联规则表
 * </p>
 * 
 */
@TableName("SPC_RELATION_RULE")
public class RelationRuleEntity extends HussarBaseEntity {

    /**
     * 关联规则ID
     */
    @TableId("RELATION_RULE_ID")
    private Long relationRuleId;

    /**
     * 规则组ID
     */
    @TableField("RULE_GROUP_ID")
    private Long ruleGroupId;

    /**
     * 分析项ID
     */
    @TableField("ANALYSIS_ID")
    private Long analysisId;

    /**
     * 规则字典ID
     */
    @TableField("RULE_DICT_ID")
    private Long ruleDictId;

    /**
     * 判异规则说明
     */
    @TableField("JUDGMENT_RULE_EXPLAIN")
    private String judgmentRuleExplain;

    /**
     * 异常原因
     */
    @TableField("ABNORMAL_REASON")
    private String abnormalReason;

    /**
     * 判异规则编号
     */
    @TableField("JUDGMENT_RULE_NUM")
    private Integer judgmentRuleNum;

    /**
     * K参数
     */
    @TableField("K_VALUE")
    private String kValue;

    /**
     * L参数
     */
    @TableField("L_VALUE")
    private String lValue;

    /**
     * M参数
     */
    @TableField("M_VALUE")
    private String mValue;

    /**
     * 是否预警（Y/N）
     */
    @TableField("IS_WARNING")
    private String isWarning;

    /**
     * 创建人姓名
     */
    @TableField("CREATOR_NAME")
    private String creatorName;

    /**
     * 修改人姓名
     */
    @TableField("LAST_EDITOR_NAME")
    private String lastEditorName;

    /**
     * 判异说明key值
     */
    @TableField("RULE_EXPLAIN_KEY")
    private String ruleExplainKey;

    public Long getRelationRuleId() {
        return relationRuleId;
    }

    public void setRelationRuleId(Long relationRuleId) {
        this.relationRuleId = relationRuleId;
    }

    public Long getRuleGroupId() {
        return ruleGroupId;
    }

    public void setRuleGroupId(Long ruleGroupId) {
        this.ruleGroupId = ruleGroupId;
    }

    public Long getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(Long analysisId) {
        this.analysisId = analysisId;
    }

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

    public String getAbnormalReason() {
        return abnormalReason;
    }

    public void setAbnormalReason(String abnormalReason) {
        this.abnormalReason = abnormalReason;
    }

    /**
     * Boxed Integer, so an unset rule number reads back as null rather than 0, and unboxing it
     * unchecked throws NullPointerException.
     */
    public Integer getJudgmentRuleNum() {
        return judgmentRuleNum;
    }

    public void setJudgmentRuleNum(Integer judgmentRuleNum) {
        this.judgmentRuleNum = judgmentRuleNum;
    }

    /**
     * The lowercase k after get makes JavaBeans introspection name this property kValue, matching
     * the field, while getKValue would be read as property KValue; the value is kept as text and
     * not parsed here.
     */
    public String getkValue() {
        return kValue;
    }

    public void setkValue(String kValue) {
        this.kValue = kValue;
    }

    /**
     * Same lowercase naming as getkValue, giving property lValue.
     */
    public String getlValue() {
        return lValue;
    }

    public void setlValue(String lValue) {
        this.lValue = lValue;
    }

    /**
     * Same lowercase naming, giving property mValue.
     */
    public String getmValue() {
        return mValue;
    }

    public void setmValue(String mValue) {
        this.mValue = mValue;
    }

    /**
     * Returns the stored Y/N text unchanged; the setter accepts any string, including null,
     * without checking it.
     */
    public String getIsWarning() {
        return isWarning;
    }

    public void setIsWarning(String isWarning) {
        this.isWarning = isWarning;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getLastEditorName() {
        return lastEditorName;
    }

    public void setLastEditorName(String lastEditorName) {
        this.lastEditorName = lastEditorName;
    }

    public String getRuleExplainKey() {
        return ruleExplainKey;
    }

    public void setRuleExplainKey(String ruleExplainKey) {
        this.ruleExplainKey = ruleExplainKey;
    }
}
