package com.garnedor.spc.core.analysisManage.analysisInfo.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.BinomialProbability;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p> 二项式概率 数据库访问层
 */
@Mapper
public interface BinomialProbabilityMapper extends BaseMapper<BinomialProbability> {
}
