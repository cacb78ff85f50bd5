/*
 * MyBatis mapper for RelationRuleEntity: the inherited base mapper supplies the table operations,
 * and two extra read methods return view objects rather than entities.
 */
package com.garnedor.spc.core.analysisManage.relationRule.dao;

import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.analysisManage.relationRule.model.RelationRuleEntity;
import com.garnedor.spc.core.analysisManage.relationRule.vo.RelationRuleVO;
import com.garnedor.spc.core.analysisManage.relationRule.vo.RuleDictVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 关联规则表 Mapper 接口
 * </p>
 * 
 */
@Mapper
public interface RelationRuleMapper extends HussarMapper<RelationRuleEntity> {

    List<RelationRuleVO> getRelationRuleWithOldNum(@Param("analysisId") Long analysisId,
                                                   @Param("analysisType") String analysisType);

    List<RuleDictVo> getRuleDictList(@Param("ruleDictIdList") List<Long> ruleDictIdList);
}
