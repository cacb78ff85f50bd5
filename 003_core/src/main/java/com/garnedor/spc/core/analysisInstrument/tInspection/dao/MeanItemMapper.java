package com.garnedor.spc.core.analysisInstrument.tInspection.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.spc.core.analysisInstrument.tInspection.model.MeanItem;

import org.apache.ibatis.annotations.Mapper;

/**
 * T检验数据表
 */
@Mapper
public interface MeanItemMapper extends BaseMapper<MeanItem> {

}
