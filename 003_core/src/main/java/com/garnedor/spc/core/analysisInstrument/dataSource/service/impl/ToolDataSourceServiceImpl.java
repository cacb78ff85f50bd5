/*
 * Inserts ToolDataSource rows through the mapper's batchInsert in chunks of at most 2000. When
 * called through the Spring proxy, all chunks run in one transaction that rolls back on any
 * Exception, so a failing chunk undoes the chunks before it.
 */
package com.garnedor.spc.core.analysisInstrument.dataSource.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.spc.core.analysisInstrument.dataSource.dao.ToolDataSourceMapper;
import com.garnedor.spc.core.analysisInstrument.dataSource.model.ToolDataSource;
import com.garnedor.spc.core.analysisInstrument.dataSource.service.IToolDataSourceService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 分析工具数据源 服务实现类
 * </p>
 *
 */
@Service
public class ToolDataSourceServiceImpl extends ServiceImpl<ToolDataSourceMapper, ToolDataSource> implements IToolDataSourceService {

    /**
     * 批量插入大小
     */
    private static final int BATCH_SIZE = 2000;

    @Resource
    private ToolDataSourceMapper toolDataSourceMapper;

    /**
     * 批量插入
     *
     * @param analysisDataSourceList 数据源列表
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void batchInsert(List<ToolDataSource> analysisDataSourceList) {
        // A null or empty list returns at once, so no empty insert statement reaches the mapper.
        if (analysisDataSourceList == null || analysisDataSourceList.isEmpty()) {
            return;
        }

        int total = analysisDataSourceList.size();
        for (int i = 0; i < total; i += BATCH_SIZE) {
            // For example, 4500 rows give the ranges 0–2000, 2000–4000 and 4000–4500.
            int end = Math.min(i + BATCH_SIZE, total);
            // subList is a view over the caller's list, so that list must not change structurally
            // while the inserts run.
            List<ToolDataSource> batchList = analysisDataSourceList.subList(i, end);
            toolDataSourceMapper.batchInsert(batchList);
        }
    }
}
