package com.garnedor.spc.core.analysisManage.groupAccumulate.dao;

import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.analysisManage.groupAccumulate.model.GroupAccumulate;

import org.apache.ibatis.annotations.Mapper;

/**
 * 分组累积数据 Mapper
 */

@Mapper
public interface GroupAccumulateMapper extends HussarMapper<GroupAccumulate> {


}
