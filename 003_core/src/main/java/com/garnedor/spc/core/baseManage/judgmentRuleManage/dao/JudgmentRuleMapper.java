package com.garnedor.spc.core.baseManage.judgmentRuleManage.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.model.JudgmentRule;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 判异规则表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface JudgmentRuleMapper extends BaseMapper<JudgmentRule> {

}
