/*
 * MyBatis mapper for FilterFieldInfoEntity that declares no queries of its own and uses only what
 * HussarMapper provides.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.dao;

import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.FilterFieldInfoEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface FilterFieldInfoMapper extends HussarMapper<FilterFieldInfoEntity> {
}
