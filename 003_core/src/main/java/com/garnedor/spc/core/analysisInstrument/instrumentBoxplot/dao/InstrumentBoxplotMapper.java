package com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.dao;

import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.model.InstrumentBoxplot;

import org.apache.ibatis.annotations.Mapper;

/**
 * 比对箱线图数据 Mapper 接口
 */
@Mapper
public interface InstrumentBoxplotMapper extends HussarMapper<InstrumentBoxplot> {

}
