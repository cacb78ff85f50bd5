/*
 * Declares MyBatis mapper operations for abnormal-data rows on top of the CRUD methods inherited
 * from BaseMapper. The statements for these methods are defined outside this interface, and their
 * parameters bind by the names given in @Param.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AbnormalDataDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AbnormalData;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AbnormalDataJudgmentVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AbnormalDataVo;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 异常数据 数据库访问层
 */
@Mapper
public interface AbnormalDataMapper extends BaseMapper<AbnormalData> {
    /**
     * Filters by the AbnormalDataDto bound as dto and pages through the MyBatis-Plus Page bound as
     * page, returning that page type filled with AbnormalDataVo rows.
     */
    Page<AbnormalDataVo> queryPageByAnalysisId(@Param("page") Page<AbnormalDataVo> objectPage,
                                               @Param("dto") AbnormalDataDto abnormalDataDto);

    /**
     * Returns the ids of the analyses matched by the dto's filters, as a plain list with no
     * paging.
     */
    List<Long> listMatchedAnalysisIds(@Param("dto") AbnormalDataDto dto);

    /**
     * Counts rows for the dto's filters; pass listOptimizedPage the same dto so the total and the
     * returned slice agree.
     */
    Long countOptimizedPage(@Param("dto") AbnormalDataDto dto);

    /**
     * Fetches one slice for the dto by explicit offset and size instead of a Page object.
     */
    List<AbnormalDataVo> listOptimizedPage(@Param("dto") AbnormalDataDto dto, @Param("offset") long offset,
                                           @Param("size") long size);
    /**
     * Restricts results to one history analysis id and the given abnormal data ids; because they
     * arrive as a Set, duplicate ids cannot be passed.
     */
    List<AbnormalDataJudgmentVo> listAbnormalDataJudgmentVo(@Param("historyAnalysisId") String historyAnalysisId, @Param("abnormalDataIdList") Set<Long> abnormalDataIdList);

}
