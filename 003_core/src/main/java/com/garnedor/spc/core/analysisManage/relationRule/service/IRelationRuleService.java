/*
 * Service contract for relation rules that inherits the generic service over RelationRuleEntity
 * and adds the two mapper reads.
 */
package com.garnedor.spc.core.analysisManage.relationRule.service;

import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.analysisManage.relationRule.model.RelationRuleEntity;
import com.garnedor.spc.core.analysisManage.relationRule.vo.RelationRuleVO;
import com.garnedor.spc.core.analysisManage.relationRule.vo.RuleDictVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 关联规则 Service 接口
 * </p>
 * 
 */
public interface IRelationRuleService extends HussarService<RelationRuleEntity> {

    List<RelationRuleVO> getRelationRuleWithOldNum(Long analysisId, String analysisType);

    List<RuleDictVo> getRuleDictList(@Param("ruleDictIdList") List<Long> ruleDictIdList);

}
