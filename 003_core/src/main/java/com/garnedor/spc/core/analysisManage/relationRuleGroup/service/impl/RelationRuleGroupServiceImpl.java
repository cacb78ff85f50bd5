package com.garnedor.spc.core.analysisManage.relationRuleGroup.service.impl;

import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.dao.RelationRuleGroupMapper;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.model.RelationRuleGroupEntity;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.service.IRelationRuleGroupService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 关联规则组 Service 实现类
 * </p>
 *
 */
@Service
public class RelationRuleGroupServiceImpl extends HussarServiceImpl<RelationRuleGroupMapper, RelationRuleGroupEntity> implements IRelationRuleGroupService {
}
