package com.garnedor.spc.core.analysismsa.msasysstability.dao;

import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.analysismsa.msasysstability.model.MsaSysStability;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 系统稳定性表 Mapper 接口
 * </p>
 */
@Mapper
@Repository("analysisMsa.msasysstability.MsaSysStabilityMapper")
public interface MsaSysStabilityMapper extends HussarMapper<MsaSysStability> {
}
