package com.garnedor.spc.core.analysisManage.analysisInfo.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.NormalTest;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p> 正态性检验  数据库访问层
 */
@Mapper
public interface NormalTestMapper extends BaseMapper<NormalTest> {
}
