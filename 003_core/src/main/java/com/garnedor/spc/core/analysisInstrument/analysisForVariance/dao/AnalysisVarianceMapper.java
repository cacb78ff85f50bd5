/*
 * MyBatis-Plus mapper for AnalysisVariance rows; every CRUD method comes from BaseMapper, and
 * @Mapper registers it with MyBatis.
 */
package com.garnedor.spc.core.analysisInstrument.analysisForVariance.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.model.AnalysisVariance;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AnalysisVarianceMapper extends BaseMapper<AnalysisVariance> {
}
