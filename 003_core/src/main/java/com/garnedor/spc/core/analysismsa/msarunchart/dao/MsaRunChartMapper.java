package com.garnedor.spc.core.analysismsa.msarunchart.dao;

import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.analysismsa.msarunchart.model.MsaRunChart;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * 量具运行图
 */
@Mapper
@Repository("analysisMsa.msarunchart.MsaRunChartMapper")
public interface MsaRunChartMapper extends HussarMapper<MsaRunChart> {
}
