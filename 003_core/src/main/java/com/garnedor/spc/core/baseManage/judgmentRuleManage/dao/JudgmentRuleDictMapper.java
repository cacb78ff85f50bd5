package com.garnedor.spc.core.baseManage.judgmentRuleManage.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.model.JudgmentRuleDict;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 规则字典表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface JudgmentRuleDictMapper extends BaseMapper<JudgmentRuleDict> {

}
