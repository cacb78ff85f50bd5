package com.garnedor.spc.core.board.vo;

import lombok.Data;

/**
 * <p>
 * 分析图下拉列表项
 * </p>
 *
 */
@Data
public class AnalysisListItemVo {

    /**
     * 分析ID
     */
    private Long analysisId;

    /**
     * 分析编码
     */
    private String analysisCode;

    /**
     * 分析名称
     */
    private String analysisName;

    /**
     * 分析类型
     */
    private String chartType;
}
