/*
 * Declares the analysis data source operations on top of the generic HussarService CRUD;
 * AnalysisDataSourceServiceImpl implements them.
 */
package com.garnedor.spc.core.analysisDataSource.service;

import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.analysisDataSource.dto.DataSourceDto;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisDataSource.vo.AnalysisDataSourcePageVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;

import java.util.List;

/**
 * <p>
 *  服务类
 * </p>
 *
 */
public interface IAnalysisDataSourceService extends HussarService<AnalysisDataSource> {

    /**
    * @description 查询数据源列表
    * @param dto 查询参数
    * @return List<AnalysisDataSource> 数据源列表
    */
    List<AnalysisDataSource> queryList(DataSourceDto dto);

    /**
     * Returns one page plus the total match count and a code, taken from a history snapshot or
     * from the database.
     */
    AnalysisDataSourcePageVo queryPage(DataSourceDto dto);

    void removeOldest(AnalysisInfoEntity analysisInfoEntity);

    /**
     * Sets the exclude flag on the chosen rows and reruns the analysis over that analysis's rows
     * still marked "0".
     */
    Boolean excludeAnalysis(DataSourceDto dto);

    /**
     * 根据分析配置的修约设置对数据源列表进行修约。
     * @param dataSourceList 数据源列表
     * @param analysisId 分析配置ID
     */
    void roundByAnalysisSetting(List<AnalysisDataSource> dataSourceList, Long analysisId);

    
}
