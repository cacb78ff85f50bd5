package com.garnedor.spc.core.analysisManage.relationRuleGroup.dao;

import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.analysisManage.relationRuleGroup.model.RelationRuleGroupEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 关联规则组表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface RelationRuleGroupMapper extends HussarMapper<RelationRuleGroupEntity> {
}
