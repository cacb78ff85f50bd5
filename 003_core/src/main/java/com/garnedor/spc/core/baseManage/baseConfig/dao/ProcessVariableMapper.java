package com.garnedor.spc.core.baseManage.baseConfig.dao;

import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.baseManage.baseConfig.model.ProcessVariableEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 过程变量Mapper
 *
 */
@Mapper
public interface ProcessVariableMapper extends HussarMapper<ProcessVariableEntity> {


}
