package com.garnedor.spc.core.analysisInstrument.singlechart.dao;

import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.analysisInstrument.singlechart.model.SingleChart;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * 单值图 Mapper 接口
 *
 */
@Mapper
@Repository("analysisInstrument.singlechart.SingleChartMapper")
public interface SingleChartMapper extends HussarMapper<SingleChart> {


}
