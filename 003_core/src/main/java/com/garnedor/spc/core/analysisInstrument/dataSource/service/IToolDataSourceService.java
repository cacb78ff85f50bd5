package com.garnedor.spc.core.analysisInstrument.dataSource.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.spc.core.analysisInstrument.dataSource.model.ToolDataSource;

import java.util.List;

/**
 * <p>
 * 分析工具数据源 服务类
 * </p>
 */
public interface IToolDataSourceService extends IService<ToolDataSource> {

    /**
     * 批量插入
     *
     * @param analysisDataSourceList 数据源列表
     */
    void batchInsert(List<ToolDataSource> analysisDataSourceList);
}
