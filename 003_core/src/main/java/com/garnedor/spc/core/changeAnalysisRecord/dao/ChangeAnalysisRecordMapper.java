package com.garnedor.spc.core.changeAnalysisRecord.dao;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.changeAnalysisRecord.dto.ChangeAnalysisRecordQueryDto;
import com.garnedor.spc.core.changeAnalysisRecord.model.ChangeAnalysisRecordEntity;
import com.garnedor.spc.core.changeAnalysisRecord.vo.ChangeAnalysisRecordVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 变更分析记录表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface ChangeAnalysisRecordMapper extends HussarMapper<ChangeAnalysisRecordEntity> {
    /**
     * 变更分析记录查询
     *
     * @param page     分页对象
     * @param queryDto 查询对象
     * @return 变更分析记录列表
     */
    List<ChangeAnalysisRecordVo> queryPage(@Param("page") Page<ChangeAnalysisRecordVo> page, @Param("dto") ChangeAnalysisRecordQueryDto queryDto);
}
