package com.garnedor.spc.core.analysismsa.datasource.dao;

import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.analysismsa.datasource.model.MsaDataSource;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * MSA数据源表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface MsaDataSourceMapper extends HussarMapper<MsaDataSource> {

}
