/*
 * Spring service that inherits generic operations over RelationRuleEntity from HussarServiceImpl
 * and forwards each custom read straight to RelationRuleMapper, with no filtering, caching or
 * transaction of its own.
 */
package com.garnedor.spc.core.analysisManage.relationRule.service.impl;

import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.core.analysisManage.relationRule.dao.RelationRuleMapper;
import com.garnedor.spc.core.analysisManage.relationRule.model.RelationRuleEntity;
import com.garnedor.spc.core.analysisManage.relationRule.service.IRelationRuleService;
import com.garnedor.spc.core.analysisManage.relationRule.vo.RelationRuleVO;
import com.garnedor.spc.core.analysisManage.relationRule.vo.RuleDictVo;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 关联规则 Service 实现类
 * </p>
 * 
 */
@Service
public class RelationRuleServiceImpl extends HussarServiceImpl<RelationRuleMapper, RelationRuleEntity> implements IRelationRuleService {

    @Resource
    private RelationRuleMapper relationRuleMapper;

    @Override
    public List<RelationRuleVO> getRelationRuleWithOldNum(Long analysisId, String analysisType) {
        // Returns whatever list the mapper yields, with no null or empty check.
        return relationRuleMapper.getRelationRuleWithOldNum(analysisId, analysisType);
    }

    @Override
    public List<RuleDictVo> getRuleDictList(List<Long> ruleDictIdList) {
        return relationRuleMapper.getRuleDictList(ruleDictIdList);
    }
}
