package com.garnedor.spc.core.board.vo;

import java.util.List;

import lombok.Data;

/**
 * <p>
 * 看板图表分析结果查询项：分析ID及其要展示的图表类型
 * </p>
 *
 */
@Data
public class BoardChartResultVo {

    /**
     * 分析ID
     */
    private Long analysisId;

    /**
     * 图表类型列表
     */
    private List<String> boardChartTypeList;
}
