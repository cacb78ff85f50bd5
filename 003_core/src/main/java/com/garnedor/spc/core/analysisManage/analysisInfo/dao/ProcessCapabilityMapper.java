package com.garnedor.spc.core.analysisManage.analysisInfo.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ProcessCapability;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p> 过程能力 数据持久层
 */
@Mapper
public interface ProcessCapabilityMapper extends BaseMapper<ProcessCapability> {
}
