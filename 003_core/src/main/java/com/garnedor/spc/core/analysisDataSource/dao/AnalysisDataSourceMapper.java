/*
 * Declares the MyBatis queries for analysis data source rows on top of the generic HussarMapper
 * CRUD, and each query reads its filters through the dto parameter alias.
 */
package com.garnedor.spc.core.analysisDataSource.dao;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.analysisDataSource.dto.DataSourceDto;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 *  分析数据源 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface AnalysisDataSourceMapper extends HussarMapper<AnalysisDataSource> {


    /**
    * @description 查询数据源列表
    * @param dto 查询参数
    * @return List<AnalysisDataSource> 数据源列表
    */
    List<AnalysisDataSource> queryList(@Param("dto") DataSourceDto dto);

    /**
     * MyBatis-Plus fills the passed Page with the records and total for its current and size, and
     * the same Page is returned.
     */
    Page<AnalysisDataSource> queryPage(Page<AnalysisDataSource> page, @Param("dto") DataSourceDto dto);

    /**
     * @description 删除最老的分析ID的数据源
     * @param analysisInfoEntity 分析对象
     */
    void removeOldest(@Param("analysisInfoEntity") AnalysisInfoEntity analysisInfoEntity);
}
