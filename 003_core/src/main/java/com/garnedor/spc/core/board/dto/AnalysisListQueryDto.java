package com.garnedor.spc.core.board.dto;

import lombok.Data;

/**
 * 分析图下拉列表分页查询条件
 */
@Data
public class AnalysisListQueryDto {

    /**
     * 页码
     */
    private Long pageNum = 1L;

    /**
     * 每页条数
     */
    private Long pageSize = 10L;

    /**
     * 分析编码或分析名称关键字
     */
    private String keyword;
}
