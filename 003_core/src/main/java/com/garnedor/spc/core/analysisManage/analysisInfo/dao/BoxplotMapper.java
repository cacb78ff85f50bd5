package com.garnedor.spc.core.analysisManage.analysisInfo.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.Boxplot;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p> 箱线图 数据库访问层
 */
@Mapper
public interface BoxplotMapper extends BaseMapper<Boxplot> {
}
