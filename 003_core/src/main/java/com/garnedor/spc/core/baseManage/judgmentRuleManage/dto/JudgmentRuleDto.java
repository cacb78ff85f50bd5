/*
 * Request body for saving judgment rules: it inherits every ControlProject field and adds the list
 * of rules and a group id.
 */
package com.garnedor.spc.core.baseManage.judgmentRuleManage.dto;

import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProject;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.model.JudgmentRule;

import java.util.List;

/**
 * <p>
 * 判异规则表 DTO
 * </p>
 *
 */
public class JudgmentRuleDto extends ControlProject {

    /**
     * Rules carried by the save request; each JudgmentRule also has its own groupId, separate from
     * the one held here.
     */
    private List<JudgmentRule> ruleList;

    private Long groupId;

    public List<JudgmentRule> getRuleList() {
        return ruleList;
    }

    public void setRuleList(List<JudgmentRule> ruleList) {
        this.ruleList = ruleList;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
