package com.garnedor.spc.core.analysisInstrument.histogram.dao;

import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.analysisInstrument.histogram.model.HistogramChart;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 直方图Mapper接口
 * </p>
 *
 */
@Mapper
@Repository("analysisInstrument.histogram.HistogramChartMapper")
public interface HistogramChartMapper extends HussarMapper<HistogramChart> {

}
