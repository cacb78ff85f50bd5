/*
 * MyBatis mapper for AnalysisMsa rows. It gets base CRUD from HussarMapper and adds one list query
 * that returns AnalysisMsaVo rows.
 */
package com.garnedor.spc.core.analysismsa.analysismsa.dao;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.analysismsa.analysismsa.dto.AnalysisMsaQueryDto;
import com.garnedor.spc.core.analysismsa.analysismsa.model.AnalysisMsa;
import com.garnedor.spc.core.analysismsa.analysismsa.vo.AnalysisMsaVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AnalysisMsaMapper extends HussarMapper<AnalysisMsa> {

    /**
     * msa分析列表查询
     *
     * @param page page
     * @param dto  dto
     * @return 结构
     */
    List<AnalysisMsaVo> queryAnalysisMsaList(@Param("page") Page<AnalysisMsaVo> page, @Param("dto") AnalysisMsaQueryDto dto);

}
