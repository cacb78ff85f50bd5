package com.garnedor.spc.core.analysisManage.analysisTool.vo;

import java.util.List;

import lombok.Data;

/**
 * 散点数据
 */
@Data
public class PointVO {

    /**
     * x轴
     */
    private List<String> x;

    /**
     * y轴
     */
    private List<String> y;
}
