package com.garnedor.spc.core.analysisInstrument.tInspection.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.spc.core.analysisInstrument.tInspection.model.TInspection;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * T检验结果数据表 Mapper 接口
 * </p>
 */
@Mapper
public interface TInspectionMapper extends BaseMapper<TInspection> {

}
