package com.garnedor.spc.core.baseManage.judgmentRuleManage.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.model.JudgmentRuleGroup;

import java.util.List;

/**
 * <p>
 * 基础管理-判异规则分组表 服务类
 * </p>
 *
 */
public interface JudgmentRuleGroupService extends IService<JudgmentRuleGroup> {

    /**
     * 规则分组新增保存
     * @param ruleGroup
     */
    ApiResponse saveRuleGroup(JudgmentRuleGroup ruleGroup);

    /**
     * 规则分组删除
     * @param ruleGroup
     */
    Boolean deleteRuleGroup(JudgmentRuleGroup ruleGroup);

    /**
     * 复制方案
     * @param ruleGroup
     */
    Long copyRuleGroup(JudgmentRuleGroup ruleGroup);

    /**
     * 更新默认
     * @param ruleGroup
     * @return
     */
    ApiResponse updateDefault(JudgmentRuleGroup ruleGroup);

    /**
     * Returns every group sorted by creation time, oldest first. The implementation sorts in
     * memory after loading all rows.
     */
    List<JudgmentRuleGroup> queryList();
}
