package com.garnedor.spc.core.baseManage.judgmentRuleManage.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.model.JudgmentRuleDict;

import java.util.List;

/**
 * <p>
 * 基础管理-判异规则字典表 服务类
 * </p>
 *
 */
public interface JudgmentRuleDictService extends IService<JudgmentRuleDict> {
    /**
     * 查询列表，翻译判异规则说明
     * @return
     */
    List<JudgmentRuleDict> queryList();
}
