package com.garnedor.spc.core.baseManage.judgmentRuleManage.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.dto.JudgmentRuleDto;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.model.JudgmentRule;

import java.util.List;

/**
 * <p>
 * 基础管理-判异规则表 服务类
 * </p>
 *
 */
public interface JudgmentRuleService extends IService<JudgmentRule> {

    /**
     * 保存判异规则
     * @param dto
     * @return
     */
    ApiResponse saveRule(JudgmentRuleDto dto);

    /**
     * 查询列表
     * @param groupId
     * @return
     */
    List<JudgmentRule> queryList(Long groupId);

    /**
     * 查询规则列表，并带出字典中的阈值
     * @param groupId
     * @return
     */
    List<JudgmentRule> queryDefaultList(Long groupId);
}
