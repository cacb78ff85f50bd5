/*
 * Maps one row of SPC_JUDGMENT_RULE through MyBatis-Plus. Each rule belongs to a group through
 * GROUP_ID and points at a dictionary entry through RULE_DICT_ID. It keeps its own copy of the
 * explanation, number, k/l/m parameters and i18n key, and adds the abnormal reason, the warning
 * flag and the editor names. The class is registered under a MyBatis type alias so mapper XML can
 * refer to it by that alias. judgmentRuleInternational is marked exist = false, so it is never
 * read from or written to the table.
 */
package com.garnedor.spc.core.baseManage.judgmentRuleManage.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;

import org.apache.ibatis.type.Alias;

/**
 * <p>
 * 判异规则表
 * </p>
 *
 */
@Alias("spc.baseManage.judgmentRuleManage.SpcJudgmentRule")
@TableName("SPC_JUDGMENT_RULE")
public class JudgmentRule extends HussarBaseEntity {

    /**
     * Fixed so serialized instances stay compatible while the class shape does not change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 判异规则ID
     */
    @TableId(value = "JUDGMENT_RULE_ID", type = IdType.ASSIGN_ID)
    private Long judgmentRuleId;

    /**
     * 对应分组
     */
    @TableField("GROUP_ID")
    private Long groupId;

    /**
     * 规则字典ID 判异规则ID
     */
    @TableField("RULE_DICT_ID")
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
     * 异常原因
     */
    @TableField("ABNORMAL_REASON")
    private String abnormalReason;

    /**
     * 是否预警
     */
    @TableField("IS_WARNING")
    private String isWarning;

    /**
     * 创建人名称
     */
    @TableField("CREATOR_NAME")
    private String creatorName;

    /**
     * 上次修改人名称
     */
    @TableField("LAST_EDITOR_NAME")
    private String lastEditorName;

    /**
     * 国际化key
     */
    @TableField("RULE_EXPLAIN_KEY")
    private String ruleExplainKey;

    /**
     * 判异规则国际化
     */
    @TableField(exist = false)
    private String judgmentRuleInternational;

    /**
     * With IdType.ASSIGN_ID, MyBatis-Plus generates a Long id on insert only when this field is
     * null, so an id set beforehand is kept.
     */
    public Long getJudgmentRuleId() {
        return judgmentRuleId;
    }

    public void setJudgmentRuleId(Long judgmentRuleId) {
        this.judgmentRuleId = judgmentRuleId;
    }

    /**
     * Group this rule belongs to; it is stored per rule, so rules of one group share the same
     * value.
     */
    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    /**
     * Refers to JudgmentRuleDict.ruleDictId, the dictionary entry this rule was configured from.
     */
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
     * The lowercase k after "get" is what lets bean tooling derive the property name kValue; a
     * capitalised getter name would produce a different property name.
     */
    public String getkValue() {
        return kValue;
    }

    public void setkValue(String kValue) {
        this.kValue = kValue;
    }

    /**
     * Same lowercase-after-get naming as getkValue, for the property lValue.
     */
    public String getlValue() {
        return lValue;
    }

    public void setlValue(String lValue) {
        this.lValue = lValue;
    }

    /**
     * Same lowercase-after-get naming as getkValue, for the property mValue.
     */
    public String getmValue() {
        return mValue;
    }

    public void setmValue(String mValue) {
        this.mValue = mValue;
    }

    public String getAbnormalReason() {
        return abnormalReason;
    }

    public void setAbnormalReason(String abnormalReason) {
        this.abnormalReason = abnormalReason;
    }

    /**
     * The warning flag is held as a String column value, not a Boolean; nothing in this class
     * limits which values it takes.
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

    /**
     * Internationalisation key for the explanation text, stored alongside the plain explanation
     * rather than replacing it.
     */
    public String getRuleExplainKey() {
        return ruleExplainKey;
    }

    public void setRuleExplainKey(String ruleExplainKey) {
        this.ruleExplainKey = ruleExplainKey;
    }

    /**
     * Not mapped to a column, so it holds a value only when a caller sets it after loading and is
     * never persisted.
     */
    public String getJudgmentRuleInternational() {
        return judgmentRuleInternational;
    }

    public void setJudgmentRuleInternational(String judgmentRuleInternational) {
        this.judgmentRuleInternational = judgmentRuleInternational;
    }
}
