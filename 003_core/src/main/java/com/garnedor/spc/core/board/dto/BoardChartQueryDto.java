package com.garnedor.spc.core.board.dto;

import java.util.List;

import lombok.Data;

/**
 * 可添加图表查询条件：看板ID，以及分析编码或分析ID（有分析ID时按ID查询）
 */
@Data
public class BoardChartQueryDto {

    /**
     * 看板ID
     */
    private Long boardId;

    /**
     * 分析编码列表
     */
    private List<String> analysisCode;

    /**
     * 分析ID列表
     */
    private List<Long> analysisIds;
}
