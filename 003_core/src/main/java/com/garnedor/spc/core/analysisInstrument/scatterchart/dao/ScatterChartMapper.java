package com.garnedor.spc.core.analysisInstrument.scatterchart.dao;

import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.analysisInstrument.scatterchart.model.ScatterChart;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * 散点图mapper接口
 */
@Mapper
@Repository("analysisInstrument.scatterchart.ScatterChartMapper")
public interface ScatterChartMapper extends HussarMapper<ScatterChart> {
}
