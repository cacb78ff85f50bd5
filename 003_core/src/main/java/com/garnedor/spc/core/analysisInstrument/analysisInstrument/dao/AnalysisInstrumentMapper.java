/*
 * Maps SPC_ANALYSIS_INSTRUMENT rows for MyBatis and adds one custom list query on top of the base
 * HussarMapper.
 */
package com.garnedor.spc.core.analysisInstrument.analysisInstrument.dao;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.dto.AnalysisInstrumentQueryDto;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.model.AnalysisInstrument;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.vo.AnalysisInstrumentVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AnalysisInstrumentMapper extends HussarMapper<AnalysisInstrument> {

    /**
     * Passing a Page as the first argument lets MyBatis-Plus paginate the statement. The
     * statement's SQL reaches the filters through the dto prefix, for example dto.keyword.
     */
    List<AnalysisInstrumentVo> queryAnalysisInstrumentList(Page<AnalysisInstrumentVo> page, @Param("dto") AnalysisInstrumentQueryDto dto);
}
