package com.garnedor.spc.core.analysisManage.relationRuleGroup.service;

import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.model.RelationRuleGroupEntity;

/**
 * <p>
 * 关联规则组 Service 接口
 * </p>
 *
 */
public interface IRelationRuleGroupService extends HussarService<RelationRuleGroupEntity> {
}
