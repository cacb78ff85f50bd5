package com.garnedor.spc.core.analysisDataSource.vo;

import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;

import java.util.List;

import lombok.Data;

/**
 * <p>
 * 分析数据源分页结果
 * </p>
 *
 */
@Data
public class AnalysisDataSourcePageVo {

    /**
     * 返回码
     */
    private String code;

    /**
     * 总条数
     */
    private long count;

    /**
     * 当前页数据
     */
    private List<AnalysisDataSource> data;
}
