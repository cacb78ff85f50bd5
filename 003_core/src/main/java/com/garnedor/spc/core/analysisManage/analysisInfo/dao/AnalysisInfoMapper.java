/*
 * Declares MyBatis data access for analysis records beyond what HussarMapper inherits, covering
 * paged listing, lookups by id, batch physical removal and the highest code under a prefix.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.dao;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisInfoQueryDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisInfoVo;
import com.garnedor.spc.core.baseManage.controlProjectManage.vo.ControlProjectVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 分析管理 数据持久层
 * </p>
 */
@Mapper
public interface AnalysisInfoMapper extends HussarMapper<AnalysisInfoEntity> {
    /**
     * Returns the rows as a List while taking the MyBatis-Plus Page bound as page, which carries
     * the paging request.
     */
    List<AnalysisInfoVo> listAnalysisInfo(@Param("page") Page<AnalysisInfoVo> page,
                                          @Param("dto") AnalysisInfoQueryDto dto);

    /**
     * 根据ID查询分析管理
     *
     * @param analysisId 主键ID
     * @return
     */
    AnalysisInfoVo formQuery(Long analysisId);

    /**
     * <p>
     * 获取控制项目名称
     * </p>
     *
     * @param controlProjectId
     * @return
     */
    List<ControlProjectVo> getControlProjectInfoById(@Param("controlProjectId") String controlProjectId);

    /**
     * 批量物理删除
     *
     * @param analysisIdList
     * @return
     */
    int physicalDeleteByIds(@Param("analysisIdList") List<Long> analysisIdList);

    /**
     * Returns one String for the prefix bound as codePrefix; a single-value select that finds
     * nothing maps to null, so callers building the next code must handle null.
     */
    String getMaxAnalysisCodeByPrefix(@Param("codePrefix") String codePrefix);
}
