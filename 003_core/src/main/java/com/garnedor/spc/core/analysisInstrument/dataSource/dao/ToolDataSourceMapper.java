package com.garnedor.spc.core.analysisInstrument.dataSource.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garnedor.spc.core.analysisInstrument.dataSource.model.ToolDataSource;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 分析工具数据源 Mapper 接口
 * </p>
 */
public interface ToolDataSourceMapper extends BaseMapper<ToolDataSource> {
    /**
     * 批量插入
     *
     * @param analysisDataSourceList 数据源列表
     */
    void batchInsert(@Param("list") List<ToolDataSource> analysisDataSourceList);
}
