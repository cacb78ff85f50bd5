package com.garnedor.spc.core.analysisInstrument.causechart.dao;

import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.analysisInstrument.causechart.model.CauseChart;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * Mapper类
 *
 */
@Mapper
@Repository("analysisInstrument.causechart.CauseChartMapper")
public interface CauseChartMapper extends HussarMapper<CauseChart> {
}
