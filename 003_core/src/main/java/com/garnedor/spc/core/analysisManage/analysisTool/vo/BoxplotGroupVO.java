package com.garnedor.spc.core.analysisManage.analysisTool.vo;

import java.util.List;

import lombok.Data;

/**
 * 箱线图分组结果
 */
@Data
public class BoxplotGroupVO {

    /**
     * 下四分位数
     */
    private String q1;

    /**
     * 中位数
     */
    private String q2;

    /**
     * 上四分位数
     */
    private String q3;

    /**
     * 四分位距
     */
    private String IQR;

    /**
     * 上须
     */
    private String upperWhisker;

    /**
     * 下须
     */
    private String lowerWhisker;

    /**
     * 异常值（逗号分隔）
     */
    private String outliers;

    /**
     * 子组数量
     */
    private Integer n;

    /**
     * 单值列表
     */
    private List<String> singleValueList;

    /**
     * 平均值
     */
    private String avgValue;
}
