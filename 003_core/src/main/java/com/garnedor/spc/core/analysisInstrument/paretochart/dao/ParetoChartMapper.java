package com.garnedor.spc.core.analysisInstrument.paretochart.dao;

import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.analysisInstrument.paretochart.model.ParetoChart;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * @desc 帕累托图Mapper
 */

@Mapper
@Repository("analysisInstrument.paretochart.ParetoChartMapper")
public interface ParetoChartMapper extends HussarMapper<ParetoChart> {
}
